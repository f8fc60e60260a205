/*
 * Reads a share text from a string resource and starts the system chooser with a plain-text send
 * intent; if buildShareText never ran, the text sent is empty.
 */
package com.prilaren.common.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds a plain-text share and hands it to the system chooser.
 */
public class ShareBuilder {

    private final Activity activity;

    private String shareText = "";

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareBuilder buildShareText(int stringResId) {
        shareText = activity.getString(stringResId);
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The chooser makes the user pick a target each time instead of using a remembered
        // default; a null title keeps the system's own.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
