/*
 * Keeps the app's UI language. init splits each language_arr resource entry on "#", picks a
 * default language when none is stored, and then applies it. The choice is persisted through
 * ShareDataManager, so it survives restarts. reloadLanguage switches the locale through LocaleUtil
 * and then calls every registered listener so screens can refresh their text.
 */
package com.velronia.facebookvideodownloader.util;

import android.content.Context;

import com.prilaren.common.res.LocaleUtil;
import com.velronia.facebookvideodownloader.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageManager {

    private static final LanguageManager ISNTANCE = new LanguageManager();

    private String[][] langaugeArr;

    private Map<String, ReloadLanguageListenter> reloadLanguageListenerMap = new HashMap<>();
    private Context context;

    private LanguageManager(){

    }

    public static LanguageManager getInstance(){
        return ISNTANCE;
    }

    public void init(Context context){
        this.context = context;
        String[] arr = this.context.getResources().getStringArray(R.array.language_arr);
        langaugeArr = new String[arr.length][];
        for (int i = 0; i < arr.length; i++) {
            // initLocale reads index 1 of each row as a language code, so every entry needs at
            // least two "#"-separated parts or that loop throws.
            langaugeArr[i] = arr[i].split("#");
        }

        // initLocale has to run first, because reloadLanguage does nothing while the stored
        // language is still empty.
        initLocale();
        reloadLanguage();
    }

    public synchronized void  registReloadLanguageListener(String tag, ReloadLanguageListenter listenter){
        // The first listener registered under a tag is kept; a later one with the same tag is
        // ignored rather than replacing it.
        if(!reloadLanguageListenerMap.containsKey(tag)) {
            reloadLanguageListenerMap.put(tag, listenter);
        }
    }

    public String[][] getLangaugeArr() {
        return langaugeArr;
    }

    private void initLocale(){
        String language = getLanguage();

        // The fallback runs only when nothing is stored yet, so a language the user already chose
        // is never overwritten here.
        if(language.length() == 0){
            Locale locale = Locale.getDefault();
            String localeLanguage = locale.getLanguage();
            String dstLanguage = "en";
            // Chinese is split by country: zh_HK and zh_TW give "zh-tw", and every other Chinese
            // locale gives "zh".
            if(localeLanguage.startsWith("zh")){
                String country = locale.getCountry();
                if(country != null && (country.equals("HK") || country.equals("TW"))){
                    dstLanguage = "zh-tw";
                }else{
                    dstLanguage = "zh";
                }
            }else{
                // Any other language is kept only if a row's code equals the device language
                // exactly. For example, a device set to "fr" with no "fr" row stays on "en".
                for (String[] language2Name : langaugeArr) {
                    if(language2Name[1].equals(localeLanguage)){
                        dstLanguage = language2Name[1];
                        break;
                    }
                }
            }
            setLanguage(dstLanguage);
        }
    }

    public void reloadLanguage(){
        String language = getLanguage();

        if(language.length() > 0){
            Locale locale = new Locale(language);
            // "zh-tw" is not a plain language code, so it is mapped to language "zh" with country
            // "tw".
            if(language.equals("zh-tw")){
                locale = new Locale("zh", "tw");
            }

            // 修改语言
            LocaleUtil.instance.switchLocale(locale);

            // 通知改变的界面改变文本
            for (ReloadLanguageListenter listenter : reloadLanguageListenerMap.values()){
                listenter.onReloadLanguage();
            }
        }
    }

    public String getLanguage(){
        return ShareDataManager.getInstance().getLanguage();
    }

    public void setLanguage(String language){
        ShareDataManager.getInstance().setLanguage(language);
    }



    public interface ReloadLanguageListenter{
        void onReloadLanguage();
    }

}
