/*
 * Robolectric tests that check how the app's Facebook browser screen reacts to network state,
 * page-load callbacks, errors, redirects, typing in a field and video resources. Each test resets
 * AppState, then start() builds MainActivity and takes the FacebookWebView from the fragment in
 * content_frame, along with the WebViewClient installed on it. Because the test WebView fetches no
 * real pages, the tests call that client's callbacks or loadUrl directly. They then read back view
 * visibility, the shadow's last loaded URL, toasts and popups, idling the main looper to run
 * posted work and move the clock for the load timeout.
 */
package com.velronia.facebookvideodownloader.facebook;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velronia.facebookvideodownloader.AppState;
import com.velronia.facebookvideodownloader.MainActivity;
import com.velronia.facebookvideodownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookBrowserTest {

    /**
     * Compared with assertEquals against the shadow's last loaded URL, so the home load must use
     * exactly this string, trailing slash included.
     */
    private static final String HOME = "https://m.facebook.com/";

    private Application app;
    /**
     * The activity, web view and client stay null until start() runs, so every test must call
     * start() before using web(), visibility() or the client.
     */
    private MainActivity activity;
    private FacebookWebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        // Clears AppState through its static reset so state from an earlier test does not carry
        // into this one, as all tests share one JVM.
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and its views exist before the lookups below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment browser = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The cast throws ClassCastException if content_frame holds any fragment other than
        // FacebookBrowserFragment.
        webView = ((FacebookBrowserFragment) browser).getFacebookWebView();
        // The client the fragment installed; tests invoke its callbacks by hand to stand for page
        // events.
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * The shadow records what reaches the WebView's loadUrl, so getLastLoadedUrl shows where
     * FacebookWebView actually sent a request, after any redirect or drop.
     */
    private ShadowWebView web() {
        return shadowOf(webView);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online installs a connected Wi-Fi NetworkInfo; offline sets the active network to null,
        // which is what code reading getActiveNetworkInfo sees as having no network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private PopupWindow latestPopup() {
        // Gives the most recent PopupWindow the app showed, or null if none; callers idle the main
        // looper first so work posted to it has run.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** J5: offline the refresh text shows; a tap on it or the reload icon loads the home page. */
    @Test
    public void offlineShowsTheRefreshTextAndRefreshLoadsHomeOnceOnline() {
        // Set before start() so the fragment already sees no network when it is created, and
        // therefore loads nothing.
        setOnline(false);
        start();
        assertNull(web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.refresh_text));
        assertEquals(View.INVISIBLE, visibility(R.id.facebook_webview));

        // Tapping while still offline only shows the refreshText toast and loads nothing.
        activity.findViewById(R.id.refresh_text).performClick();
        assertEquals(app.getString(R.string.refreshText), ShadowToast.getTextOfLatestToast());
        assertNull(web().getLastLoadedUrl());

        setOnline(true);
        activity.findViewById(R.id.refresh_text).performClick();
        assertEquals(HOME, web().getLastLoadedUrl());

        // Loading another page first shows that the reload icon goes to HOME rather than reloading
        // the current page.
        webView.loadUrl("https://m.facebook.com/groups/");
        activity.findViewById(R.id.reload_imageview).performClick();
        assertEquals(HOME, web().getLastLoadedUrl());
    }

    /** J5: the loading animation runs from the home page's start to its finish, else it times out. */
    @Test
    public void homePageLoadAnimatesUntilFinishedAndTimesOutAfterSixtySeconds() {
        start();
        AnimationDrawable loading = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.loading_image)).getDrawable();

        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, visibility(R.id.loading_image));
        assertTrue(loading.isRunning());
        client.onPageFinished(webView, HOME);
        assertEquals(View.INVISIBLE, visibility(R.id.loading_image));
        assertFalse(loading.isRunning());
        // 61 s after the finish the refresh text is still hidden, so onPageFinished must have
        // cancelled the 60 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.INVISIBLE, visibility(R.id.refresh_text));

        client.onPageStarted(webView, HOME, null);
        // With no finish this time: after 59 s the text is still hidden, and at 59 + 1 = 60 s it
        // shows and the web view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(View.INVISIBLE, visibility(R.id.refresh_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(R.id.refresh_text));
        assertEquals(View.INVISIBLE, visibility(R.id.facebook_webview));
    }

    /** J5: only an error on the home page shows the refresh text. */
    @Test
    public void anErrorShowsTheRefreshTextOnlyForTheHomePage() {
        start();
        client.onPageStarted(webView, HOME, null);
        // An error for a URL other than HOME leaves the refresh text hidden; only the HOME error
        // below shows it and stops the loading image.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://m.facebook.com/photo.php");
        assertEquals(View.INVISIBLE, visibility(R.id.refresh_text));
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", HOME);
        assertEquals(View.VISIBLE, visibility(R.id.refresh_text));
        assertEquals(View.INVISIBLE, visibility(R.id.loading_image));
    }

    /** J5: the save-device page goes home once; javascript: URLs are dropped while a field is hit. */
    @Test
    public void saveDeviceGoesHomeOnceAndScriptsWaitWhileTyping() {
        start();
        String saveDevice = "https://m.facebook.com/login/save-device/?login_source=login";
        // Loading the groups page first means HOME can only become the last URL through the
        // save-device redirect.
        webView.loadUrl("https://m.facebook.com/groups/");
        webView.loadUrl(saveDevice);
        assertEquals(HOME, web().getLastLoadedUrl());
        // The second visit to the same save-device URL loads as is, so the redirect happens only
        // once.
        webView.loadUrl(saveDevice);
        assertEquals(saveDevice, web().getLastLoadedUrl());

        // EDIT_TEXT_TYPE stands for a tap on a text field; while it holds, the javascript: URL is
        // dropped and the last URL stays saveDevice.
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        webView.loadUrl("javascript:void(0)");
        assertEquals(saveDevice, web().getLastLoadedUrl());
        // Ordinary URLs still load while a field is hit; only javascript: URLs are held back.
        webView.loadUrl(HOME);
        assertEquals(HOME, web().getLastLoadedUrl());
        // Once the hit result is no longer a text field, the same script URL goes through.
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        webView.loadUrl("javascript:void(0)");
        assertEquals("javascript:void(0)", web().getLastLoadedUrl());
    }

    /** J6: an mp4 resource load opens the download prompt and hooks the page's videos. */
    @Test
    public void anMp4ResourceOpensTheDownloadPrompt() {
        start();
        // A png resource opens no prompt, so only some resource types trigger it.
        client.onLoadResource(webView, "https://m.facebook.com/images/logo.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestPopup());

        // The query string after .mp4 does not stop the match.
        client.onLoadResource(webView, "https://video.example.fbcdn.net/v/clip.mp4?efg=1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestPopup().isShowing());
        assertNotNull(latestPopup().getContentView().findViewById(R.id.download_download));
        // The video hook is injected as a javascript: URL that calls openVideo on the interface
        // registered as videolistner.
        assertTrue(web().getLastLoadedUrl().contains("window.videolistner.openVideo(this.src)"));
    }

    /** J6: a tap on a page video opens the prompt only while the page is on a Facebook host. */
    @Test
    public void aTappedVideoOpensThePromptOnlyOnFacebook() {
        start();
        // The object the fragment registered under the name the injected script calls, so
        // openVideo can be invoked here as the page would.
        FacebookBrowserFragment.MyJavascriptInterface page =
                (FacebookBrowserFragment.MyJavascriptInterface) web().getJavascriptInterface("videolistner");

        // notfacebook.com ends with facebook.com yet must get no prompt, so the host check cannot
        // be a plain suffix or substring match.
        webView.loadUrl("https://notfacebook.com/");
        page.openVideo("https://video.example.fbcdn.net/v/clip.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestPopup());

        // web.facebook.com is accepted, so Facebook hosts other than m.facebook.com count too.
        webView.loadUrl("https://web.facebook.com/watch/");
        page.openVideo("https://video.example.fbcdn.net/v/clip.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestPopup().isShowing());
    }
}
