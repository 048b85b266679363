package org.cocos2dx.lua;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The game's in-app web page. A WebViewClient keeps the page and the links on it inside this view
 * instead of the system browser.
 */
public class QuavotiaWebView extends WebView {

	public QuavotiaWebView(Context context) {
		super(context);
		this.setWebViewClient(new WebViewClient());
	}

	/**
	 * Lays the view out in its FrameLayout at width x height, with the four margins given.
	 */
	public void setWebLayoutParams(int left, int top, int right, int bottom, int width, int height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		this.setLayoutParams(params);
	}

	public void loadQuavotiaUrl(String url) {
		this.loadUrl(url);
	}
}
