/*
 * Hosts the mobile Facebook site in a WebView and offers a download window whenever a video can be
 * taken from the page. FacebookWebViewClient reports page start, finish, error and mp4 resource
 * loads back through the callback fields. Those callbacks drive one of three visibility states:
 * loading, loaded, or refresh prompt. A JavaScript bridge named "videolistner" lets clicked video
 * elements send their source URL back, and each download count decides whether an ad pops. Work
 * that touches views is posted to viewHandler, so onCreateView must create it before a page load
 * or the ad timer can post anything.
 */
package com.velronia.facebookvideodownloader.facebook;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaren.adproject.admob.banner.AdmobBannarFragmentV4;
import com.prilaren.adproject.popad.OnPopAdWindowCloseListener;
import com.prilaren.common.http.NetUtil;
import com.velronia.facebookvideodownloader.ContentView;
import com.velronia.facebookvideodownloader.R;
import com.velronia.facebookvideodownloader.ad.AdController;
import com.velronia.facebookvideodownloader.ad.FBADCellGetter;
import com.velronia.facebookvideodownloader.config.ApplicationConfig;
import com.velronia.facebookvideodownloader.customui.DownloadPopWindow;
import com.velronia.facebookvideodownloader.util.LanguageManager;
import com.velronia.facebookvideodownloader.util.ShareDataManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FacebookBrowserFragment extends AdmobBannarFragmentV4 implements LanguageManager.ReloadLanguageListenter {
    private static final String TAG = "FacebookBrowserFragment";
    private Handler viewHandler;
    private Handler timeoutHandler;
    private ContentView contentView;

    private ScheduledExecutorService adThread;

    private FacebookWebView facebookWebview;
    private ImageView loadingImageView;
    private TextView refreshTextView;

    private DownloadPopWindow downloadPopWindow;

    /**
     * Called for each resource whose URL contains "mp4": it first injects the click script so page
     * videos report their own src, then queues the download window for this URI.
     */
    private FacebookWebViewClient.OnLoadMp4ResourceCallback loadMp4ResourceCallback = new FacebookWebViewClient.OnLoadMp4ResourceCallback() {

        @Override
        public void onLoadMp4Resource(Uri uri) {
            Log.d("<<FacebookBrowser>>", "load mp4");
            addVideoClickListner();
            popDownloadWindow(uri);
        }
    };

    private FacebookWebViewClient.OnPageStartCallBack onPageStartCallBack = new FacebookWebViewClient.OnPageStartCallBack() {

        @Override
        public void onPageStart() {
            setVisibilityForPageStart();
            startLoadingAnimation();
            // A fresh Handler is made on each page start, and onPageFinish removes the runnable
            // from this latest one, so the timeout of a start that never finished goes here.
            if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(timeoutRunnable, ApplicationConfig.WEBVIEW_TIMEOUT_SECONDS * 1000);
            Log.d(TAG, "load onPageStart");
        }
    };

    private FacebookWebViewClient.OnPageFinishCallBack onPageFinishCallBack = new FacebookWebViewClient.OnPageFinishCallBack() {

        @Override
        public void onPageFinish() {
            stopLoadingAnimation();
            setVisibilityForPageFinish();
            timeoutHandler.removeCallbacks(timeoutRunnable);
            Log.d(TAG, "load onPageFinish");
        }
    };

    private FacebookWebViewClient.OnReceiveErrorCallBack onReceiveErrorCallBack = new FacebookWebViewClient.OnReceiveErrorCallBack() {

        @Override
        public void onReceiveError() {
            setVisibilityForHandleTimeout();
            Log.d(TAG, "load onReceiveError");
        }
    };

    /**
     * Fires WEBVIEW_TIMEOUT_SECONDS after a start and shows the refresh prompt only if the page is
     * still under 80 percent loaded; at progress 75 the prompt appears, at 85 nothing changes.
     */
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (facebookWebview.getProgress() < 80) {
                setVisibilityForHandleTimeout();
                Log.d(TAG, "load timeout");
            }
        }
    };

    public void setContentView(ContentView contentView) {
        this.contentView = contentView;
    }

    /**
     * Schedules one ad for 60 seconds from now; the task shuts its own executor down after
     * popping, and the close listener calls this again, so ads recur about 60 seconds after each
     * ad closes. The null check keeps a single timer, and synchronized guards adThread because the
     * executor thread and the UI thread both reach it.
     */
    public synchronized void startAdThread() {
        if (adThread == null) {
            adThread = Executors.newSingleThreadScheduledExecutor();
            adThread.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {
                    try {
                        popAd();
                        stopAdThread();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 60, 60, TimeUnit.SECONDS);
        }
    }

    public synchronized void stopAdThread() {
        if (adThread != null) {
            adThread.shutdown();
            adThread = null;
        }
    }

    /**
     * Runs on the executor thread, so the ad is posted to viewHandler to be shown on the UI
     * thread; nothing is posted once the fragment has no activity.
     */
    private void popAd() {
        if (getActivity() != null) {
            viewHandler.post(new Runnable() {

                @Override
                public void run() {
                    AdController.popAd(getActivity(), facebookWebview, new OnPopAdWindowCloseListener() {

                        @Override
                        public void onPopAdWindowClose() {
                            startAdThread();
                        }
                    });
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be found before the download window and WebView setup use
        // facebookWebview, and the client must be attached before the first loadUrl so its page
        // callbacks fire.
        View view = inflater.inflate(R.layout.facebook_browser_fragment, container, false);
        initView(view);
        viewHandler = new Handler();
        initDownloadPopWindow();
        initFacebookWebview();
        initEvent();
        LanguageManager.getInstance().registReloadLanguageListener(getClass().getSimpleName(), this);

        if (NetUtil.instance.isNetworkAvailable()) {
            facebookWebview.loadUrl(ApplicationConfig.FACEBOOK_M_URL);
        } else {
            setVisibilityForHandleTimeout();
        }
        setFragmentView(view);
        return view;
    }

    private void initView(View view) {
        facebookWebview = (FacebookWebView) view.findViewById(R.id.facebook_webview);
        loadingImageView = (ImageView) view.findViewById(R.id.loading_image);
        refreshTextView = (TextView) view.findViewById(R.id.refresh_text);

        // The ad container is filled but left hidden.
        ViewGroup fbadViewGroup = (ViewGroup) view.findViewById(R.id.fb_ad_layout);
        fbadViewGroup.setVisibility(View.GONE);
        fbadViewGroup.addView(FBADCellGetter.getAdView(0, null, fbadViewGroup));
    }

    private void initDownloadPopWindow() {
        downloadPopWindow = new DownloadPopWindow(getActivity().getApplicationContext(), facebookWebview);
        downloadPopWindow.setStartDownloadCallback(new DownloadPopWindow.StartDownloadCallback() {

            @Override
            public void onStartDownload(long downloadID, String localPath) {
                // Ads pop on odd positive counts only: 1, 3 and 5 pop one, while 0, 2 and 4 do
                // not, so every second download shows an ad.
                long downloadTimes = ShareDataManager.getInstance().getDownloadTimesAndIncrease();
                if (downloadTimes > 0 && downloadTimes % 2 == 1) {
                    AdController.popAd(getActivity(), facebookWebview, null);
                }
                // Marks a new task on the host screen; contentView must have been set through
                // setContentView before any download starts.
                contentView.showNewTaskFlag();
            }
        });
    }

    private void initEvent() {
        refreshTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the prompt stays visible and only a toast is shown, so the
                // user can tap again later.
                if (NetUtil.instance.isNetworkAvailable()) {
                    facebookWebview.loadUrl(ApplicationConfig.FACEBOOK_M_URL);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.refreshText), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initFacebookWebview() {
        WebSettings settings = facebookWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        facebookWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The name "videolistner" must match the window.videolistner object used by the script in
        // addVideoClickListner.
        facebookWebview.addJavascriptInterface(new MyJavascriptInterface(), "videolistner");
        facebookWebview.setWebViewClient(buildFacebookWebViewClient());
    }

    /**
     * Same load-or-prompt choice as onCreateView, for callers outside this fragment.
     */
    public void reloadPage() {
        if (NetUtil.instance.isNetworkAvailable()) {
            facebookWebview.loadUrl(ApplicationConfig.FACEBOOK_M_URL);
        } else {
            setVisibilityForHandleTimeout();
        }
    }

    private FacebookWebViewClient buildFacebookWebViewClient() {
        FacebookWebViewClient webViewClient = new FacebookWebViewClient(loadMp4ResourceCallback);
        webViewClient.setOnPageStartCallBack(onPageStartCallBack);
        webViewClient.setOnPageFinishCallBack(onPageFinishCallBack);
        webViewClient.setOnReceiveErrorCallBack(onReceiveErrorCallBack);
        return webViewClient;
    }

    private void setVisibilityForHandleTimeout() {
        facebookWebview.setVisibility(View.INVISIBLE);
        loadingImageView.setVisibility(View.INVISIBLE);
        refreshTextView.setVisibility(View.VISIBLE);
    }

    private void setVisibilityForPageStart() {
        facebookWebview.setVisibility(View.VISIBLE);
        loadingImageView.setVisibility(View.VISIBLE);
        refreshTextView.setVisibility(View.INVISIBLE);
    }

    private void setVisibilityForPageFinish() {
        facebookWebview.setVisibility(View.VISIBLE);
        loadingImageView.setVisibility(View.INVISIBLE);
        refreshTextView.setVisibility(View.INVISIBLE);
    }

    private void startLoadingAnimation() {
        // The loading image's drawable must be an AnimationDrawable or the cast fails; stopping a
        // running animation before start makes it replay from its first frame.
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImageView.getDrawable();
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingAnimation.start();
    }

    private void stopLoadingAnimation() {
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImageView.getDrawable();
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    private void popDownloadWindow(final Uri uri) {
        viewHandler.post(new Runnable() {

            @Override
            public void run() {
                downloadPopWindow.showVideoOptionsWindow(uri);
            }
        });
    }

    /**
     * Accepts the bare host or any subdomain: "m.facebook.com" passes, "notfacebook.com" fails
     * because it lacks the leading dot, and a null URL or one without a host returns false.
     */
    private boolean isFacebookPage(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase("facebook.com") || host.toLowerCase().endsWith(".facebook.com"));
    }

    // Interface represents the object running in JS
    public class MyJavascriptInterface {
        /**
         * JavaScript bridge methods run on a WebView background thread, so the window is posted to
         * the UI thread, where the current page's host is checked before the download options are
         * shown.
         */
        @JavascriptInterface
        public void openVideo(final String videoUrl) {
            viewHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (isFacebookPage(facebookWebview.getUrl())) {
                        downloadPopWindow.showVideoOptionsWindow(Uri.parse(videoUrl));
                    }
                }
            });
        }
    }

    @SuppressLint("JavascriptInterface")
    private void addVideoClickListner() {
        facebookWebview.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"video\"); " + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()  " + "    {  "
                + "        window.videolistner.openVideo(this.src);  " + "    }  " + "}" + "})()");
    }

    @Override
    public void onReloadLanguage() {
        refreshTextView.setText(R.string.refreshText);
    }

    public FacebookWebView getFacebookWebView() {
        return facebookWebview;
    }
}
