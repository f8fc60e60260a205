// Stand-in for the maker's app-hardening hook RogueKiller (com.prilaren.common.reinforce): it is
// not available here, so both calls do nothing.
package com.prilaren.common.reinforce;

import android.content.Context;

public class RogueKiller {

    private RogueKiller() {
    }

    /**
     * Does nothing.
     */
    public static void touch(Context context, String extra) {
    }

    /**
     * Does nothing.
     */
    public static void untouch(Context context, String extra) {
    }
}
