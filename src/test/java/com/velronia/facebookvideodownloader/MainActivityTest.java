/*
 * Exercises MainActivity under Robolectric: the rate prompt's timing, tab switching, the slide
 * menu, the share, rate, feedback, recommend, help and language entries, the browser fragment's ad
 * thread, and popups that stop waiting when their screen closes. Every screen made here goes into
 * started, so tearDown can destroy it. Started activities and popups are read back through the
 * application's shadow, and the main looper is idled wherever the code under test posts work.
 */
package com.velronia.facebookvideodownloader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilaren.adproject.AdActivity;
import com.prilaren.ui.feedback.FeedbackActivity;
import com.velronia.facebookvideodownloader.ad.AdController;
import com.velronia.facebookvideodownloader.download.DownloadListFragment;
import com.velronia.facebookvideodownloader.facebook.FacebookBrowserFragment;
import com.velronia.facebookvideodownloader.util.ShareDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The Play Store URI that LikePopupWindow builds for this package.
     */
    private static final String PLAY_PAGE = "market://details?id=com.velronia.facebookvideodownloader";

    private Application app;
    /**
     * Controllers of every MainActivity a test created, destroyed in tearDown.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Destroys the screens, which stops the downloads list's polling thread. */
    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            // Pause, stop, destroy takes each screen out of the resumed state that setup left it
            // in, in the order the system would.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        // setup runs create, start, postCreate, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity activity = controller.get();
        // The rate prompt waits, 50 ms at a time, for the window to be attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private PopupWindow latestPopup() {
        // The newest popup shown in the app, or null when none has been shown.
        return shadowOf(app).getLatestPopupWindow();
    }

    private Intent nextStarted() {
        // Each call takes the oldest started intent not yet read, or null, so intents are checked
        // in the order they were started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Fragment fragment(MainActivity activity, Class<?> type) {
        // The first added fragment of the given class, or null when none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static int imageRes(View image) {
        // The resource id the image's drawable was created from, as the shadow recorded it.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static Object adThread(FacebookBrowserFragment browser) throws Exception {
        // Read by reflection from the private adThread field; non-null means the browser's ad
        // thread is running, null means it is stopped.
        Field field = FacebookBrowserFragment.class.getDeclaredField("adThread");
        field.setAccessible(true);
        return field.get(browser);
    }

    /** J2: the first start records the time; two days later the prompt shows; rate opens Play once. */
    @Test
    public void ratePromptShowsTwoDaysAfterTheLastOneUntilRateIsPressed() {
        ShareDataManager data = ShareDataManager.getInstance();
        // Taken before start, so the stored prompt time can be checked as no earlier than this.
        long before = System.currentTimeMillis();
        start();
        assertNull(latestPopup());
        assertTrue(data.getLastPopRateusTime() >= before);

        // With the last prompt one day ago the prompt stays hidden; at two days it shows.
        data.setLastPopRateusTime(System.currentTimeMillis() - DAY);
        start();
        assertNull(latestPopup());

        data.setLastPopRateusTime(System.currentTimeMillis() - 2 * DAY);
        start();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // Rate starts a VIEW intent on the Play page, stores that rate was clicked and closes the
        // popup.
        popup.getContentView().findViewById(R.id.like_rate).performClick();
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(PLAY_PAGE, play.getDataString());
        assertTrue(data.hasClickRateus());
        assertFalse(popup.isShowing());

        // Three days later a new start shows no new popup, since latestPopup still returns the
        // earlier one: after rate was pressed the prompt does not come back.
        data.setLastPopRateusTime(System.currentTimeMillis() - 3 * DAY);
        start();
        assertSame(popup, latestPopup());
    }

    /** J3: the tabs swap the fragments, icons, colours and reload icon; Downloads clears the flag. */
    @Test
    public void tabsSwitchBetweenBrowserAndDownloads() {
        MainActivity activity = start();
        // Raises the new-download flag so that switching to Downloads can be seen clearing it.
        activity.getContentView().showNewTaskFlag();
        int selected = app.getResources().getColor(R.color.nav_btn_selected_color);
        int unselected = app.getResources().getColor(R.color.nav_btn_default_color);

        activity.findViewById(R.id.btn_download).performClick();
        // Idling lets the fragment transaction commit before isHidden is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity, FacebookBrowserFragment.class).isHidden());
        assertFalse(fragment(activity, DownloadListFragment.class).isHidden());
        assertEquals(R.drawable.icon_browaer_default, imageRes(activity.findViewById(R.id.browser_image)));
        assertEquals(R.drawable.icon_download_selected, imageRes(activity.findViewById(R.id.downloads_image)));
        assertEquals(unselected, ((TextView) activity.findViewById(R.id.browser_text)).getCurrentTextColor());
        assertEquals(selected, ((TextView) activity.findViewById(R.id.downloads_text)).getCurrentTextColor());
        // On Downloads the reload icon is hidden and the new-download flag cleared; back on
        // Browser the reload icon shows again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.reload_imageview).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.new_download_flag).getVisibility());

        activity.findViewById(R.id.btn_browser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment(activity, FacebookBrowserFragment.class).isHidden());
        assertTrue(fragment(activity, DownloadListFragment.class).isHidden());
        assertEquals(R.drawable.icon_browaer_selected, imageRes(activity.findViewById(R.id.browser_image)));
        assertEquals(R.drawable.icon_download_default, imageRes(activity.findViewById(R.id.downloads_image)));
        assertEquals(selected, ((TextView) activity.findViewById(R.id.browser_text)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reload_imageview).getVisibility());
    }

    /** J4: the menu icon opens the menu beside the content; only a touch right of it closes it. */
    @Test
    public void menuIconOpensTheMenuAndATouchRightOfItClosesIt() {
        MainActivity activity = start();
        // The assertions below expect the open menu to move the content right by exactly this
        // width.
        int slideWidth = app.getResources().getDimensionPixelSize(R.dimen.slide_width);

        activity.findViewById(R.id.left_menu_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSlideMenu().isMainScreenShowing());
        assertEquals(slideWidth, activity.findViewById(R.id.content_view).getLeft());
        assertEquals(0, activity.findViewById(R.id.slide_view).getLeft());

        // A touch at slideWidth - 1 lies over the menu and leaves it open; one at slideWidth, the
        // content's left edge, closes it.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slideWidth - 1, 100, 0));
        assertFalse(activity.getSlideMenu().isMainScreenShowing());

        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slideWidth, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSlideMenu().isMainScreenShowing());
        assertEquals(0, activity.findViewById(R.id.content_view).getLeft());

        // Two clicks in a row leave the menu closed, so the icon toggles it.
        activity.findViewById(R.id.left_menu_imageview).performClick();
        activity.findViewById(R.id.left_menu_imageview).performClick();
        assertTrue(activity.getSlideMenu().isMainScreenShowing());
    }

    /** J12: Share offers the share text to a chooser. */
    @Test
    public void shareOpensAChooserWithTheShareText() {
        MainActivity activity = start();
        activity.findViewById(R.id.layout_share).performClick();

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.share_context), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J13: Rate us shows the rate popup; Later only closes it, rate opens the Play page. */
    @Test
    public void rateUsShowsThePopup() {
        MainActivity activity = start();
        activity.findViewById(R.id.layout_rateus).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // Later closes the popup without starting anything or marking rate as clicked.
        popup.getContentView().findViewById(R.id.like_later).performClick();
        assertFalse(popup.isShowing());
        assertNull(nextStarted());
        assertFalse(ShareDataManager.getInstance().hasClickRateus());

        activity.findViewById(R.id.layout_rateus).performClick();
        PopupWindow second = latestPopup();
        // Each Rate us click shows a new popup instance.
        assertNotSame(popup, second);
        second.getContentView().findViewById(R.id.like_rate).performClick();
        assertEquals(PLAY_PAGE, nextStarted().getDataString());
        assertTrue(ShareDataManager.getInstance().hasClickRateus());
    }

    /** J14: Feedback opens its screen; an empty text is refused, a text goes to a mail app. */
    @Test
    public void feedbackSendsTheTextToAMailApp() {
        MainActivity activity = start();
        activity.findViewById(R.id.layout_feedback).performClick();
        Intent open = nextStarted();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());

        // The feedback screen is built from the captured intent, as the system would start it.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        feedback.findViewById(R.id.feedback_send).performClick();
        // Empty input only shows the feedback_empty toast and starts nothing.
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((TextView) feedback.findViewById(R.id.feedback_input)).setText(" It works ");
        // The text is trimmed before sending, so " It works " arrives as "It works", with the app
        // name as subject.
        feedback.findViewById(R.id.feedback_send).performClick();
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It works", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J15, J17 and the language entry: Recommend, the help icon and Language open their screens. */
    @Test
    public void recommendHelpAndLanguageOpenTheirScreens() {
        MainActivity activity = start();
        activity.findViewById(R.id.layout_recommend).performClick();
        Intent recommend = nextStarted();
        assertEquals(AdActivity.class.getName(), recommend.getComponent().getClassName());
        // Building AdActivity from the intent checks that it can start with what MainActivity put
        // in it.
        assertNotNull(Robolectric.buildActivity(AdActivity.class, recommend).setup().get());

        activity.findViewById(R.id.help_imageview).performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.layout_language).performClick();
        assertEquals(LanguageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** J18: the browser's ad thread runs only while the Browser tab shows and the screen is resumed. */
    @Test
    public void adThreadStopsOffTheBrowserTabAndOnPause() throws Exception {
        // Built directly rather than through start(), so the looper is not idled; the controller
        // still goes into started so tearDown destroys it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity activity = controller.get();
        FacebookBrowserFragment browser = (FacebookBrowserFragment) fragment(activity, FacebookBrowserFragment.class);
        assertNotNull(adThread(browser));

        // Pausing stops the thread and resuming restarts it while Browser is the shown tab.
        controller.pause();
        assertNull(adThread(browser));
        controller.resume();
        assertNotNull(adThread(browser));

        // On the Downloads tab the thread stays stopped, even across a pause and resume.
        activity.findViewById(R.id.btn_download).performClick();
        assertNull(adThread(browser));
        controller.pause().resume();
        assertNull(adThread(browser));

        // Back on Browser while resumed, the thread runs again.
        activity.findViewById(R.id.btn_browser).performClick();
        assertNotNull(adThread(browser));
    }

    /** J2, J18: the rate popup and an ad wait for a screen's window only until it finishes. */
    @Test
    public void popupsForAScreenClosedBeforeItsWindowStopWaiting() {
        // A bare Activity that is only created, so its window is never shown and both popups keep
        // retrying.
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        View parent = screen.getWindow().getDecorView();
        MainActivity.popLike(screen, parent, null);
        AdController.popAd(screen, parent, null);
        // Idling runs the first waits while the screen is still alive.
        shadowOf(Looper.getMainLooper()).idle();
        screen.finish();
        // After finish, a second of idling gives the retries time to see it; nothing may remain
        // scheduled on the main looper, which getNextScheduledTaskTime reports as zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
