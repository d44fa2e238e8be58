/*
 * Places a single 320x50 banner view at the top or bottom centre of the current Cocos2d-x activity
 * and switches its visibility. Both position helpers build wrap-content frame layout params with a
 * gravity and pass them to createAdView. createAdView, hideAdView and showAdView each post a
 * Runnable to the UI thread, so the static view field is only read or written on that thread. A
 * new banner starts hidden, so showAdView must follow creation for it to appear.
 */
package com.bellevio.BellevioModule;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.jalreza.webview.BellevioMraidView;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds only the most recent banner view; hideAdView and showAdView act on whichever view was
 * created last, and creating one removes and destroys the one before.
 */
public class BellevioBannerModule
{
	private static BellevioMraidView _AdView;

	public static void createAdViewTop(final String mediaID, final int spotID)
	{
		Log.d("BellevioBannerModule", "createAdViewTop MediaID:["+mediaID+"] SpotID:["+spotID+"]");
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The vertical and horizontal gravity flags are combined, so the banner is pinned to the
		// top edge and centred across the width.
		lparams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		createAdView(mediaID, spotID, lparams);
	}

	public static void createAdViewBottom(final String mediaID, final int spotID)
	{
		Log.d("BellevioBannerModule", "createAdViewBottom MediaID:["+mediaID+"] SpotID:["+spotID+"]");
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		createAdView(mediaID, spotID, lparams);
	}

	public static void createAdView(final String mediaID, final int spotID, final FrameLayout.LayoutParams lparams)
	{
		final Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("BellevioBannerModule", "createAdView MediaID:["+mediaID+"] SpotID:["+spotID+"]");
				
				// The previous banner is detached from its parent before destroy, so the content
				// view holds at most one banner made by this class.
				if (_AdView != null) {
					((ViewGroup) _AdView.getParent()).removeView(_AdView);
					_AdView.destroy();
				}

				// インスタンスを生成.
				_AdView = new BellevioMraidView(activity, mediaID, spotID, BellevioMraidView.AdSize.Size320x50, 30L);
				
				// レイアウトに広告枠を設置.
				activity.addContentView(_AdView, lparams);
				
				// 非表示にしておく.
				_AdView.setVisibility(BellevioMraidView.GONE);
			}
		});
	}
	
	public static void hideAdView()
	{
		Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// If no createAdView task has run yet, the field is still null and this call does
				// nothing.
				if (_AdView != null)_AdView.setVisibility(BellevioMraidView.GONE);
			}
		});
	}
	
	/**
	 * The change is posted to the UI thread after any earlier createAdView task, so calling this
	 * right after createAdView reveals the new banner once both tasks run.
	 */
	public static void showAdView()
	{
		Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable()
		{	@Override
			public void run()
			{
				if (_AdView != null)_AdView.setVisibility(BellevioMraidView.VISIBLE);
			}
		});
	}
}
