/*
 * Holds the ad unit settings and the rules for when and how full-screen ads pop up. init must run
 * first: it hands AdManager a config built from the three constants, and the static show methods
 * then ask AdManager for its next ad. popAd waits to make that request until the activity's window
 * can host a popup.
 */
package com.velronia.facebookvideodownloader.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.prilaren.adproject.AdManager;
import com.prilaren.adproject.cache.AdConfig;
import com.prilaren.adproject.popad.OnPopAdWindowAdClickListener;
import com.prilaren.adproject.popad.OnPopAdWindowCloseListener;

/**
 * 广告控制类
 */
public class AdController {

    /**
     * Ad unit ids and a file name that are passed unchanged into AdConfig and are not parsed here.
     */
    public static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String ADMOB_SCREEN_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String VERSION_FILE_NAME = "a_mn3oqii8gk6pfvb.da";

    private static final AdController INSTANCE = new AdController();

    public static AdController getInstance(){
        return INSTANCE;
    }

    public void init(Context context){
        AdConfig adConfig = new AdConfig(ADMOB_BANNER_ID, ADMOB_SCREEN_ID, VERSION_FILE_NAME);

        AdManager.getInstance().init(context, adConfig);
    }

    /**
     * 总启动次数超过1次且为当天首次启动时，出全屏广告
     * @param totalLauchTimes 总启动次数
     * @param todayLauchTimes 当天启动序号
     * @return
     */
    public static boolean needPopAdWhenLuanchApp(int totalLauchTimes, int todayLauchTimes){
        // Example: totalLauchTimes 5 with todayLauchTimes 0 gives true, while totalLauchTimes 1 or
        // todayLauchTimes 1 gives false whatever the other value is.
        if(totalLauchTimes>1){
            if(todayLauchTimes==0){
                return true;
            }
        }
        return false;
    }

    public static boolean showNextScreenAd(View parent){
        return AdManager.getInstance().popupNextAd(parent);
    }

    public static boolean showNextScreenAd(View parent, OnPopAdWindowAdClickListener clickListener,
                                           OnPopAdWindowCloseListener closeListener){
        return AdManager.getInstance().popupNextAd(parent, clickListener, closeListener);
    }

    public static void popAd(final Activity activity, final View parent, final OnPopAdWindowCloseListener closeListener){
        // A null activity is ignored silently, and the close listener is never called in that
        // case.
        if(activity==null){ return; }
        try {
            // The no-argument Handler binds to the calling thread's looper, so popAd needs a
            // thread that has one; without a looper the constructor throws and the catch below
            // logs it.
            final Handler mHandler = new Handler();
            Runnable showAdRunnable = new Runnable() {
                @Override
                public void run() {
                    // check if we can popup ad window now
                    boolean canShow = (activity.getWindow().getDecorView().getWindowToken()!=null);
                    if(canShow){
                        // No click listener is passed on, only the caller's close listener.
                        showNextScreenAd(parent, null, closeListener);
                        mHandler.removeCallbacks(this);
                    }else if(!activity.isFinishing()){
                        // can not popup yet, then delay 50ms and retry until the activity finishes
                        mHandler.postDelayed(this, 50);
                    }
                }
            };
            mHandler.post(showAdRunnable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
