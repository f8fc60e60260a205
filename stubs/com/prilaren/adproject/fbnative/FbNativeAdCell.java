// Stand-in for the ad library's FbNativeAdCell (com.prilaren.adproject.fbnative): no ad service
// can be reached here, so a cell never holds a loaded native ad.
package com.prilaren.adproject.fbnative;

import com.facebook.ads.NativeAd;

/**
 * One native ad slot for a placement id.
 */
public class FbNativeAdCell {

    private final String placementId;

    FbNativeAdCell(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Always null: no ad is ever loaded into this cell.
     */
    public NativeAd getNativeAd() {
        return null;
    }
}
