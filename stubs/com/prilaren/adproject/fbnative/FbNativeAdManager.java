// Stand-in for the ad library's FbNativeAdManager (com.prilaren.adproject.fbnative): no ad
// service can be reached here, so no native ad ever loads and listeners are never called.
package com.prilaren.adproject.fbnative;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.MediaView;

public class FbNativeAdManager {

    private static final String TAG = "FbNativeAdManager";

    private static final FbNativeAdManager INSTANCE = new FbNativeAdManager();

    private FbNativeAdManager() {
    }

    public static FbNativeAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new, empty cell for the placement id.
     */
    public FbNativeAdCell loadNativeCell(String placementId) {
        return new FbNativeAdCell(placementId);
    }

    /**
     * No ad ever loads, so listener is never called.
     */
    public void listenerAndLoadAd(FbNativeAdCell cell, FbNativeAdListener listener) {
        Log.d(TAG, "listenerAndLoadAd: no ad service, nothing will load");
    }

    /**
     * Would fill the views from the cell's ad; with no ad loaded it leaves them untouched.
     */
    public void setBaseInfo(FbNativeAdCell cell, ViewGroup adView, TextView title, Button callToAction,
                            MediaView media, TextView body) {
    }
}
