/*
 * Base class for an html card built from JSON. It holds the card's markup and lazily creates one
 * transparent WebView to show it. The expected order is createCardView, then showCard or hideCard,
 * then release. showCard does nothing until a view exists, and release destroys the view and
 * clears the field.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

abstract class Card {
	private WebView view;
	private String html;
	private String type;
	
	/**
	 * A non-html type and any JSON error, such as a missing key, both surface as
	 * InstantiationException. For a JSON error, the message carries the parser's text.
	 */
	public Card(JSONObject jsonObject) throws InstantiationException {
		try {
			String type = jsonObject.getString("type");
			if (type == null || !type.equals("html")) {
				throw new InstantiationException("Card type is not html.");
			}
			setType("html");
			setHtml(jsonObject.getString("html"));
		} catch (JSONException e) {
			throw new InstantiationException("JSON parse error:" + e);
		}
	}
	
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getType() {
		return type;
	}
	public void setType(String CardType) {
		type = CardType;
	}
	
	public WebView createCardView(Context context) {
		// The view is built only once, so later calls return the same WebView configured with the
		// first context.
		if (view == null) {
			view = new WebView(context);
			view.setBackgroundColor(Color.TRANSPARENT);
			WebSettings webSettings = view.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setSupportMultipleWindows(true);
			webSettings.setSupportZoom(true);
			webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// On API 17 and above, media in the markup may start playing without a tap.
				webSettings.setMediaPlaybackRequiresUserGesture(false);
			}
			view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			view.setHorizontalScrollBarEnabled(false);
			view.setHorizontalFadingEdgeEnabled(false);
			view.setVerticalScrollBarEnabled(false);
			// The view starts hidden, and only showCard makes it visible.
			view.setVisibility(View.GONE);
		}
		return view;
	}
	
	public WebView getView() {
		return view;
	}

	public boolean showCard() {
		if (view != null && type.equals("html")) {
			// Every call reloads the markup with no base URL and then shows the view.
			view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			view.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when this call changed the view from visible to gone.
	 */
	public boolean hideCard() {
		if (view == null) {
			return false;
		}
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	public void release() {
		view.stopLoading();
		view.setWebViewClient(null);
		view.setWebChromeClient(null);
		view.removeAllViews();
		view.destroy();
		view = null;
	}
		
}
