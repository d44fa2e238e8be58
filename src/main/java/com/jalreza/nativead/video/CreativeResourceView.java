/*
 * Wraps one icon creative in a layout that fills its parent. The layout holds a WebView that
 * renders the icon's html when the type is html, and otherwise an ImageViewAsync that loads the
 * icon's image source. It starts hidden, so the caller must make it visible. A finger lift on the
 * WebView becomes a click on this layout, so one click listener on the container handles both
 * kinds. release() destroys or releases whichever child was built.
 */
package com.jalreza.nativead.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

@SuppressLint("ClickableViewAccessibility")
class CreativeResourceView extends RelativeLayout {
	private ImageViewAsync imageView;
	private WebView webView;
	
	/**
	 * Builds an empty container with no child, so release does nothing.
	 */
	public CreativeResourceView(Context context) {
		super(context);
	}	
	
	public CreativeResourceView(Context context, Icon icon) {
		super(context);
		RelativeLayout.LayoutParams params
			= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Any type other than html is treated as an image with a source URL.
		if (icon.getType().equals("html")) {
			webView = new WebView(context);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setHorizontalFadingEdgeEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.loadDataWithBaseURL(null, icon.getHtml(), "text/html", "UTF-8", null);
			// The listener consumes every touch, so the page itself never receives touches, and
			// only ACTION_UP fires the container's click.
			webView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// callOnClick is available from API 15, which is why the version check is
					// needed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && event.getAction() == MotionEvent.ACTION_UP) {
						CreativeResourceView.super.callOnClick();
					}	
					return true;
				}
			});
			// Index 0 places the child below any views added later.
			addView(webView, 0, params);
		} else {
			imageView = new ImageViewAsync(context, icon.getImgSrc());
			addView(imageView, 0, params);
		}
		setVisibility(View.GONE);
    }
	
	public void release() {
		if (webView != null) {
			removeView(webView);
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			webView.removeAllViews();
			webView.destroy();
		}
		if (imageView != null) {
			removeView(imageView);
			imageView.release();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Release runs before the superclass detach.
		release();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
