/*
 * Wraps interstitial video ads for a Cocos2d-x game. setMainActivity must be called first, because
 * prepareMedia, init and the lifecycle forwards return at once while the stored activity is null.
 * init posts a UI-thread task that initialises the video ad module for one spot, then creates the
 * interstitial, attaches the shared listener and starts loading. showIs shows that interstitial
 * from the GL thread when it reports it can. The listener asks for a new load after a failure and
 * after playback finishes, so a fresh ad is requested for the next showIs.
 */
package com.bellevio.BellevioModule;

import android.util.Log;

import com.jalreza.interstitial.BellevioInterstitial;
import com.jalreza.interstitial.BellevioInterstitialListener;
import com.jalreza.interstitial.BellevioVideoAds;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BellevioIsModule {

	// Cocos2dxActivity
	private static Cocos2dxActivity _main;

	// インタースティシャル広告オブジェクト.
	private static BellevioInterstitial _bellevioIs;

	// Cocos2dxActivityを登録
	public static void setMainActivity(Cocos2dxActivity activity)
	{
		_main = activity;
	}
	
	/**
	 * Only initialises the video ad module for the given spot and creates no interstitial, so
	 * showIs still needs init.
	 */
	public static void prepareMedia(final String mediaID, final int spotID)
	{
		Log.d("BellevioIsModule", "prepareMedia media ID=[" + mediaID + "] SpotID=[" + spotID+"]");
		if(_main == null)
		{
			return;
		}
		
		// Activityに設定.
		_main.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				BellevioVideoAds.init(_main, mediaID, new int[] {spotID});
				

				}
		});
	}

	// 初期化処理.
	public static void init(final String mediaID, final int spotID)
	{
		Log.d("BellevioIsModule", "init media ID=[" + mediaID + "] SpotID=[" + spotID+"]");
		if(_main == null)
		{
			return;
		}
		// Activityに設定.
		_main.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The video ad module takes an array of spot numbers; a one-element array
				// registers just this spot.
				int[] spotNos = new int[] {spotID};

		    	// 広告枠を生成.
				BellevioVideoAds.init(_main, mediaID, spotNos);
				
				// Each init call replaces the stored interstitial, so showIs and the lifecycle
				// forwards act on the most recent one.
				_bellevioIs = new BellevioInterstitial(_main, mediaID, spotID);
				_bellevioIs.setBellevioInterstitialListener(listener);
				_bellevioIs.load();
			}
		});
	}

	// インタースティシャル広告を表示する.
	public static void showIs()
	{
		Log.d("BellevioIsModule", "showIs");
		
		// Runs on the GL thread, unlike the other calls. _bellevioIs is only set by init's UI task;
		// before that task has run, nothing is shown.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// 表示可能チェック.
				if(_bellevioIs != null && _bellevioIs.canShow())
				{
					_bellevioIs.show();
				}
				else
				{
					Log.d("BellevioIsModule", "don't canShow");
				}
			}
		});
	}
	
	/**
	 * onResume, onPause and onDestroy forward the activity lifecycle to the interstitial on the UI
	 * thread, and do nothing until init's task has created it.
	 */
	public static void onResume()
	{
		Log.d("BellevioIsModule", "onResume");
		if(_main == null)
		{
			return;
		}
		
		// Activityに設定.
		_main.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(_bellevioIs != null)_bellevioIs.resume();
			}
		});
	}
	
	public static void onPause()
	{
		Log.d("BellevioIsModule", "onPause");
		if(_main == null)
		{
			return;
		}
		
		// Activityに設定.
		_main.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(_bellevioIs != null)_bellevioIs.pause();
			}
		});
	}
	
	public static void onDestroy()
	{
		Log.d("BellevioIsModule", "onDestroy");
		if(_main == null)
		{
			return;
		}
		
		// Activityに設定.
		_main.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(_bellevioIs != null)_bellevioIs.destroy();
			}
		});
	}

	/**
	 * One listener is shared by every interstitial that init creates; its reload calls go to
	 * whichever instance the static field holds when the callback fires.
	 */
	private static BellevioInterstitialListener listener = new BellevioInterstitialListener()
	{
		// 広告表示リクエストへの応答通知.
		public void onLoad(int spotNo)
		{
			Log.d("BellevioIsModule", "onLoad[java側] SpotNo=" + String.valueOf(spotNo));
		}

		// 指定したspotNoの広告が無い場合などに呼び出される.
		public void onFailed(int spotNo)
		{
			Log.d("BellevioIsModule", "onFailed[java側] SpotNo=" + String.valueOf(spotNo));
			// Loading again after a failure keeps the slot being requested; a spot that keeps
			// failing is requested again on every failure.
			_bellevioIs.load();
		}

		// 広告再生開始通知用.
		public void onStart(int spotNo)
		{
			Log.d("BellevioIsModule", "onStart[java側] SpotNo=" + String.valueOf(spotNo));
		}

		// 広告再生の失敗通知用.
		public void onStartFailed(int spotNo)
		{
			Log.d("BellevioIsModule", "onStartFailed[java側] SpotNo=" + String.valueOf(spotNo));
		}

		// 広告再生完了通知用.
		public void onFinished(int spotNo)
		{
			Log.d("BellevioIsModule", "onFinished[java側] SpotNo=" + String.valueOf(spotNo));
			// Reloading once playback has finished prepares the next ad, so a later showIs can
			// find one ready.
			_bellevioIs.load();
		}

		// 広告クローズ通知用.
		public void onClose(int spotNo)
		{
			Log.d("BellevioIsModule", "onClose[java側] SpotNo=" + String.valueOf(spotNo));
		}
	};
}
