/*
 * WebView that filters what loadUrl will load: javascript: URLs are dropped while the last hit
 * test is an editable text field, and the first load of the save-device login page is replaced by
 * the mobile Facebook home page. Only loads requested through loadUrl are checked.
 */
package com.velronia.facebookvideodownloader.facebook;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.velronia.facebookvideodownloader.config.ApplicationConfig;

public class FacebookWebView extends WebView {

	/**
	 * Set once and never cleared, so the save-device redirect happens at most once per view
	 * instance; later loads of that page go through unchanged.
	 */
	boolean redirectedToHome = false;


	public FacebookWebView(Context context) {
		super(context);
	}

	public FacebookWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public FacebookWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FacebookWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    	super(context, attrs, defStyleAttr, defStyleRes);
    }
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FacebookWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
	}

	@Override
	public void loadUrl(String url) {
		HitTestResult hr = getHitTestResult();
		if (url.startsWith("javascript:") && hr != null && hr.getType() == HitTestResult.EDIT_TEXT_TYPE) {
			return;
		}
		if (url.contains("facebook.com/login/save-device") && !redirectedToHome) {
			redirectedToHome = true;
			super.loadUrl(ApplicationConfig.FACEBOOK_M_URL);
		} else {
			super.loadUrl(url);
		}
		
	}
	

}
