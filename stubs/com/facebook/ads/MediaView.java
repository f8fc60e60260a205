// Stand-in for the Facebook Audience Network SDK's MediaView: no ad service can be reached here,
// so this is an empty View that layouts can hold and that never shows ad media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view in the place where an ad's image or video would go.
 */
public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
