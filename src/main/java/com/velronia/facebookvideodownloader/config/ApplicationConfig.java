/*
 * Shared constants for the start URL, the video file suffix, the save folder name and a WebView
 * timeout.
 */
package com.velronia.facebookvideodownloader.config;

public class ApplicationConfig {

	public static final String FACEBOOK_M_URL = "https://m.facebook.com/";
	public static final String VIDEO_FORMAT = ".mp4";
	public static final String VIDEOS_SAVEPATH = "aFacebookVideos";
	public static final int WEBVIEW_TIMEOUT_SECONDS = 60;
}
