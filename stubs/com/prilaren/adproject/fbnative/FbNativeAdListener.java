// Stand-in for the ad library's FbNativeAdListener (com.prilaren.adproject.fbnative): no ad
// service can be reached here, so no ad loads and this is never called.
package com.prilaren.adproject.fbnative;

import com.facebook.ads.Ad;

public interface FbNativeAdListener {

    /**
     * Called when the cell's native ad has loaded.
     */
    void onAdLoaded(Ad ad);
}
