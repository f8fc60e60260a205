// Stand-in for the Facebook Audience Network SDK's AdChoicesView: no ad service can be reached
// here, so this is an empty View and no AdChoices icon is drawn.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view in the place of the AdChoices icon.
 */
public class AdChoicesView extends View {

    /**
     * nativeAd and expandable are ignored; there is no ad to describe.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
