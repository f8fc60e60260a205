/*
 * Turns WebView events into the small callback interfaces the browser fragment sets. Start, finish
 * and error are forwarded only when the URL exactly equals FACEBOOK_M_URL, so loads of other pages
 * do not change the loading UI. Every resource URL containing "mp4" is handed to the callback
 * given to the constructor.
 */
package com.velronia.facebookvideodownloader.facebook;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velronia.facebookvideodownloader.config.ApplicationConfig;

public class FacebookWebViewClient extends WebViewClient {
	private OnLoadMp4ResourceCallback loadMp4ResourceCallback;
	private OnPageStartCallBack onPageStartCallback;
	private OnPageFinishCallBack onPageFinishCallBack;
	private OnReceiveErrorCallBack onReceiveErrorCallBack;

	public interface OnPageStartCallBack {
		public void onPageStart();
	}

	public interface OnPageFinishCallBack {
		public void onPageFinish();
	}

	public interface OnReceiveErrorCallBack {
		public void onReceiveError();
	}

	public interface OnLoadMp4ResourceCallback {
		public void onLoadMp4Resource(Uri uri);
	}

	/**
	 * The mp4 callback is required and has no setter; the other three are optional and are checked
	 * for null before use.
	 */
	public FacebookWebViewClient(OnLoadMp4ResourceCallback loadMp4ResourceCallback) {
		this.loadMp4ResourceCallback = loadMp4ResourceCallback;
	}

	public void setOnPageStartCallBack(OnPageStartCallBack onPageStartCallback) {
		this.onPageStartCallback = onPageStartCallback;
	}

	public void setOnPageFinishCallBack(OnPageFinishCallBack onPageFinishCallBack) {
		this.onPageFinishCallBack = onPageFinishCallBack;
	}

	public void setOnReceiveErrorCallBack(OnReceiveErrorCallBack onReceiveErrorCallBack) {
		this.onReceiveErrorCallBack = onReceiveErrorCallBack;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadResource(WebView view, String url) {
		// A plain substring test, so "mp4" anywhere in the URL, path or query, counts as a video;
		// one page may report the same video many times.
		if (url.contains("mp4")) {
			Uri uri = Uri.parse(url);
			loadMp4ResourceCallback.onLoadMp4Resource(uri);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Exact string match, so a URL that differs only by a trailing slash or a query does not
		// end the loading state.
		if (onPageFinishCallBack != null && url.equals(ApplicationConfig.FACEBOOK_M_URL)) {
			onPageFinishCallBack.onPageFinish();
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (onPageStartCallback != null && url.equals(ApplicationConfig.FACEBOOK_M_URL)) {
			onPageStartCallback.onPageStart();
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only logs the URL; the decision is left to the default handling.
		Log.d("ShouldOverrider", url);
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (onReceiveErrorCallBack != null && failingUrl.equals(ApplicationConfig.FACEBOOK_M_URL)) {
			onReceiveErrorCallBack.onReceiveError();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

}
