/*
 * Hosts the main screen: a SlideMenu whose menu panel and content panel are driven by
 * SlideMenuView and ContentView. On creation it builds both panels and may schedule a rate-us
 * popup. While the menu is open, it intercepts touches outside the menu to close it. Resume and
 * pause are passed on to ContentView so the browser ad thread runs only while the activity is in
 * the foreground.
 */
package com.velronia.facebookvideodownloader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.ui.like.LikePopupWindow;
import com.velronia.facebookvideodownloader.customui.SlideMenu;
import com.velronia.facebookvideodownloader.util.ShareDataManager;

public class MainActivity extends FragmentActivity {

    private SlideMenu slideMenu;

    private ContentView contentView;

    private SlideMenuView slideMenuView;

    private int slideMenuWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // In pixels. When the menu is open, touches at or right of this width close it.
        slideMenuWidth = getResources().getDimensionPixelSize(R.dimen.slide_width);

        initView();

        pop();
    }

    /**
     * Decides whether to show the rate-us popup. For example, on the first launch it stores the
     * current time and shows nothing. A launch one day later shows nothing. A launch two or more
     * days after the stored time shows the popup and stores the new time. Once the user follows
     * the popup to Google Play, the flag stops all later popups.
     */
    private void pop() {
        boolean shouldPopRateus = false;

        boolean hasClickRateus = ShareDataManager.getInstance().hasClickRateus();
        if (hasClickRateus) {
            // 用户已经点击了Rateus，不再弹出
            shouldPopRateus = false;
        } else {
            // 用户没有点击过Rateus
            boolean canPop = false;
            long last = ShareDataManager.getInstance().getLastPopRateusTime();
            if (last == 0) {
                // 如果之前没有弹出过，则记录本次，暂不弹出
                canPop = false;
                ShareDataManager.getInstance().setLastPopRateusTime(System.currentTimeMillis());
            } else {
                long delta = System.currentTimeMillis() - last;
                if (delta >= 2 * DateUtils.DAY_IN_MILLIS /* delta >= 2天 */) {
                    canPop = true;
                    ShareDataManager.getInstance().setLastPopRateusTime(System.currentTimeMillis());
                } else {
                    // 距离上次弹出不足2天，不再弹出
                    canPop = false;
                }
            }

            shouldPopRateus = canPop;
        }

        if (shouldPopRateus) {
            LikePopupWindow.OnMoveToGooglePlayListener likeListener = new LikePopupWindow.OnMoveToGooglePlayListener() {
                @Override
                public void onMoveToGooglePlay() {
                    ShareDataManager.getInstance().setHasClickRateus(true);
                }
            };

            // The popup is anchored on the slide menu view.
            popLike(this, slideMenu, likeListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean processed = false;
        // When the menu is open, any event at or right of the menu width, including a move or an
        // up event, closes the menu. That event is consumed and never reaches child views. For
        // example, with a width of 300 px, a touch at x=320 closes the menu and a touch at x=100
        // goes to the menu.
        if (!slideMenu.isMainScreenShowing() && ev.getX() >= slideMenuWidth) {
            slideMenu.closeMenu();
            processed = true;
        } else {
            processed = super.dispatchTouchEvent(ev);
        }
        return processed;
    }

    private void initView() {
        slideMenu = (SlideMenu) findViewById(R.id.main_activity_slidemenu_id);
        slideMenuView = new SlideMenuView(this, (ViewGroup) findViewById(R.id.slide_view));
        // Building the ContentView also shows its browser tab right away.
        contentView = new ContentView(this, (ViewGroup) findViewById(R.id.content_view));
        contentView.registReceive();
    }

    /**
     * Toggles the menu from the content view's menu button and tells ContentView whether it has
     * been hidden or shown.
     */
    public void onClickSlideMenu() {
        if (slideMenu.isMainScreenShowing()) {
            slideMenu.openMenu();
            contentView.onHidden();
        } else {
            slideMenu.closeMenu();
            contentView.onShow();
        }
    }

    //-------------- for slide menu
    public SlideMenuView getSlideMenuView() {
        return slideMenuView;
    }

    public ContentView getContentView() {
        return contentView;
    }

    public SlideMenu getSlideMenu() {
        return slideMenu;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Restarts the browser ad thread before the framework's resume work runs.
        contentView.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the ad thread before the activity is paused.
        contentView.stop();
        super.onPause();
    }

    /**
     * Polls every 50 ms until the window is attached, since the popup needs a window token. Once
     * shown, or once the activity finishes, it stops re-posting itself.
     */
    public static void popLike(final Activity activity, final View parent, final LikePopupWindow.OnMoveToGooglePlayListener listener) {
        if (activity == null) return;

        try {
            // The Handler binds to the calling thread's Looper, so popLike has to be called from a
            // thread that has one, such as the main thread.
            final Handler mHandler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    if (activity.getWindow().getDecorView().getWindowToken() != null) {
                        LikePopupWindow likePopupWindow = new LikePopupWindow();
                        likePopupWindow.setOnMoveToGooglePlayListener(listener);
                        likePopupWindow.show(parent);
                        // Also removes any copy of this runnable that is still queued.
                        mHandler.removeCallbacks(this);
                    } else if (!activity.isFinishing()) {
                        mHandler.postDelayed(this, 50);
                    }
                }
            };
            mHandler.post(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
