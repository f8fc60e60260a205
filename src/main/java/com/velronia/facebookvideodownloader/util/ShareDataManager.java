/*
 * Persists small counters and settings in one SharedPreferences file, registered once in the
 * constructor, so every accessor uses the same wrapper. The launch and download counters are read,
 * incremented and written back, and each call returns the new count. The stored language defaults
 * to an empty string, which LanguageManager reads as no choice made. The last rate-us popup time
 * defaults to 0, and the rate-us click flag defaults to false.
 */
package com.velronia.facebookvideodownloader.util;

import com.prilaren.common.sp.SharedPreferenceUtil;
import com.prilaren.common.sp.SharedPreferenceWrapper;

public class ShareDataManager {

    private static final ShareDataManager INSTANCE = new ShareDataManager();

    /**
     * All keys below live in this file; a different name would read from a new, empty file.
     */
    private static final String FileName = "RateDataManager";

    // 启动计数字段
    private static final String LUANCH_TIME = "luanchTime";

    private static final String DOWNLOAD_TIMES = "downloadTimes";

    // 当前语言字段
    private static final String LANGUAGE = "locale";

    private static final String LAST_POP_RATEUS_TIME = "lastPopRateusTime";

    private static final String HAS_CLICK_RATEUS = "hasClickRateus";


    private SharedPreferenceWrapper sharedPreferenceWrapper;

    private ShareDataManager(){
        init();
    }

    public static ShareDataManager getInstance() {
        return INSTANCE;
    }
    private void init(){
        sharedPreferenceWrapper = SharedPreferenceUtil.instance.registerSp(FileName);
    }
    /**
     * Returns the count after incrementing it. A stored 0 is written back as 1, and 1 is returned,
     * so the first launch counts as 1.
     */
    public long getLuanchTimesAndIncrease(){
        long luanchTimes = sharedPreferenceWrapper.getLong(LUANCH_TIME, 0);
        sharedPreferenceWrapper.putLong(LUANCH_TIME, luanchTimes + 1);
        return luanchTimes + 1;
    }
    /**
     * Reads the same key without writing, so calling it does not change the count.
     */
    public long getLuanchTimesWithoutIncr(){
        return sharedPreferenceWrapper.getLong(LUANCH_TIME, 0);
    }
    /**
     * Uses the same read-increment-write pattern as the launch counter, with its own key.
     */
    public long getDownloadTimesAndIncrease(){
        long downloadTimes = sharedPreferenceWrapper.getLong(DOWNLOAD_TIMES, 0);
        sharedPreferenceWrapper.putLong(DOWNLOAD_TIMES, downloadTimes + 1);
        return downloadTimes + 1;
    }
    public String getLanguage(){
        // An empty string means no language has been chosen yet.
        return sharedPreferenceWrapper.getString(LANGUAGE, "");
    }
    public void setLanguage(String language){
        sharedPreferenceWrapper.putString(LANGUAGE, language);
    }
    public long getLastPopRateusTime(){
        // 0 is returned until a time has been stored.
        return sharedPreferenceWrapper.getLong(LAST_POP_RATEUS_TIME, 0L);
    }
    public void setLastPopRateusTime(long lastPopRateusTime){
        sharedPreferenceWrapper.putLong(LAST_POP_RATEUS_TIME, lastPopRateusTime);
    }

    public boolean hasClickRateus(){
        return sharedPreferenceWrapper.getBoolean(HAS_CLICK_RATEUS, false);
    }

    public void setHasClickRateus(boolean hasClickRateus){
        sharedPreferenceWrapper.putBoolean(HAS_CLICK_RATEUS, hasClickRateus);
    }



}
