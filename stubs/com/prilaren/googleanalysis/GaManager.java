// Stand-in for the analytics library's GaManager (com.prilaren.googleanalysis): no analytics
// service can be reached here, so events are only written to the log.
package com.prilaren.googleanalysis;

import android.content.Context;
import android.util.Log;

public class GaManager {

    private static final String TAG = "GaManager";

    private GaManager() {
    }

    /**
     * No tracker is created; the config resource id is only logged.
     */
    public static void initAppTracker(Context context, int xmlResId) {
        Log.d(TAG, "initAppTracker: config resource 0x" + Integer.toHexString(xmlResId));
    }

    public static void sendEvent(String event) {
        Log.d(TAG, "event: " + event);
    }
}
