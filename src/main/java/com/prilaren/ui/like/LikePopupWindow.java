/*
 * Builds and shows a centred rating popup with two buttons: rate opens the app's Play Store page
 * through a market URI and, only if that start succeeded, notifies the listener after dismissing;
 * later only dismisses. Each show call inflates a new popup, so repeated calls give separate
 * windows. The listener is the only way a caller learns that the Play page was reached.
 */
package com.prilaren.ui.like;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velronia.facebookvideodownloader.R;

/**
 * A popup asking the user to rate the app on Google Play.
 */
public class LikePopupWindow {

    private static final String TAG = "LikePopupWindow";

    /**
     * Optional; left null, the rate button still opens the Play page but no one is notified.
     */
    private OnMoveToGooglePlayListener onMoveToGooglePlayListener;

    public LikePopupWindow() {
    }

    public void setOnMoveToGooglePlayListener(OnMoveToGooglePlayListener listener) {
        this.onMoveToGooglePlayListener = listener;
    }

    /**
     * Shows the popup centred in parent's window; parent must be attached to a window.
     */
    public void show(View parent) {
        final Context context = parent.getContext();
        // Inflated with a null root, so the layout root's own layout params are dropped and the
        // popup's width and height apply instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.like_popup_window, null);

        // Eighty percent of the screen width, e.g. 1080 px gives 864 px; the height wraps the
        // content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        // The last argument makes the popup focusable, so while it shows it takes the back key and
        // keeps touches from the screen beneath.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside or the back key dismiss the popup on every version.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        contentView.findViewById(R.id.like_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Play page is started before dismissing, and the listener runs only when that
                // start succeeded, so on a device with no market handler the popup just closes.
                boolean opened = openGooglePlay(context);
                popupWindow.dismiss();
                if (opened && onMoveToGooglePlayListener != null) {
                    onMoveToGooglePlayListener.onMoveToGooglePlay();
                }
            }
        });
        contentView.findViewById(R.id.like_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the app's page in the Play Store app. Returns false when no app could open it.
     */
    private static boolean openGooglePlay(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app can open " + uri);
            return false;
        }
    }

    public interface OnMoveToGooglePlayListener {
        /**
         * Called after the rate button opened the app's Play page and the popup was dismissed.
         */
        void onMoveToGooglePlay();
    }
}
