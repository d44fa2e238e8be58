/*
 * Hosts one ad creative. load() clears the children and then shows either a fallback image that
 * the video supplies or, when it supplies none, a NativeVideoView that plays the video. The
 * listener is kept in a field, so a player built later by load() receives it, and a player that
 * already exists receives it at once. release(), which also runs on detach, removes and frees
 * whichever children exist.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public class BellevioNativeVideoView extends RelativeLayout {
	private Context context;
	private BellevioNativeVideoListener listener;
	private NativeVideoView nativeVideoView;
	private ImageViewAsync imageView;
	private SurfaceView sv;
	
	public BellevioNativeVideoView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public BellevioNativeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public BellevioNativeVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	public void setBellevioNativeVideoListener(BellevioNativeVideoListener listener) {
		this.listener = listener;
		if (nativeVideoView != null){
			nativeVideoView.setBellevioNativeVideoListener(this.listener);
		}
	}
	
	public void load(BellevioNativeVideo video) {
		// Clearing first means a second load replaces the content instead of stacking on top of
		// it; this also removes the SurfaceView added at construction.
		removeAllViews();
		
		// A null video reports VIDEO_NOT_SPECIFIED to the listener, if one is set, and leaves the
		// view empty.
		if (video == null) {
			if (listener != null){
				listener.onFailed(ErrorCode.VIDEO_NOT_SPECIFIED);
			}
			return;
		}
		
		ImageViewAsync iv = video.createImageView(context);
		// An image from createImageView takes precedence, so the player is built only when it
		// returns null.
		if (iv == null) {
			showVideo(video);
		} else {
			showAltImage(iv);
		}
	}
	
	private void initView(Context context) {
		// On API 22 and below only, a full-width SurfaceView of height 0 is added as a child at
		// construction.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			sv = new SurfaceView(context);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			addView(sv, params);
		}
	}
	
	private void showVideo(BellevioNativeVideo video) {
		nativeVideoView = new NativeVideoView(context);
		nativeVideoView.setBellevioNativeVideoListener(listener);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		addView(nativeVideoView, params);
		// The player is added before load, so it is already in the hierarchy when loading starts.
		nativeVideoView.load(video);
	}
	
	private void showAltImage(ImageViewAsync iv) {
		imageView = iv;
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		addView(imageView, params);
	}
	
	public void release() {
		if (imageView != null) {
			removeView(imageView);
			imageView.release();
		}
		if (nativeVideoView != null) {
			removeView(nativeVideoView);
			nativeVideoView.release();
		}
		if (sv != null) {
			removeView(sv);
		}
		// Each known child is removed and freed first; removeAllViewsInLayout then drops anything
		// left without requesting a new layout pass.
		removeAllViewsInLayout();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// After detaching, nothing is shown until load() is called again.
		release();
		super.onDetachedFromWindow();
	}
}
