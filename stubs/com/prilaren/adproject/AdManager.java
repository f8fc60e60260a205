// Stand-in for the ad library's AdManager (com.prilaren.adproject): no ad service can be reached
// here, so no full-screen ad is ever loaded or shown; calls are logged and report that nothing
// was shown.
package com.prilaren.adproject;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.prilaren.adproject.cache.AdConfig;
import com.prilaren.adproject.popad.OnPopAdWindowAdClickListener;
import com.prilaren.adproject.popad.OnPopAdWindowCloseListener;

public class AdManager {

    private static final String TAG = "AdManager";

    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is fetched; the call is only logged.
     */
    public void init(Context context, AdConfig adConfig) {
        Log.d(TAG, "init: no ad service, nothing to load");
    }

    /**
     * There is never an ad to show, so this returns false.
     */
    public boolean popupNextAd(View parent) {
        return popupNextAd(parent, null, null);
    }

    /**
     * There is never an ad to show, so this returns false and neither listener is called.
     */
    public boolean popupNextAd(View parent, OnPopAdWindowAdClickListener clickListener,
                               OnPopAdWindowCloseListener closeListener) {
        Log.d(TAG, "popupNextAd: no ad to show");
        return false;
    }
}
