/*
 * Singleton that stores the context passed to init for later lookup through getApplicationContext.
 * When online is true, init first calls RogueKiller.touch and then untouch with that context.
 */
package com.prilaren.common.init;

import android.content.Context;

import com.prilaren.common.reinforce.RogueKiller;

public class UtilsInitiator {

    public static final UtilsInitiator instance = new UtilsInitiator();

    private Context applicationContext;

    private UtilsInitiator() {
    }

    public void init(Context context, boolean online) {
        if (online) {
            RogueKiller.touch(context, null);
            RogueKiller.untouch(context, null);
        }
        applicationContext = context;
    }

    public void onDestroy() {

    }

    /**
     * Returns null until init has run.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
