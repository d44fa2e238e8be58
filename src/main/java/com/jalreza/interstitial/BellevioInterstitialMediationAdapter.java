/*
 * Connects a Google Mobile Ads custom-event interstitial request to a BellevioInterstitial.
 * requestInterstitialAd casts the context to an Activity and parses serverParameter into
 * BellevioMediationParams. It then initializes BellevioVideoAds, creates the interstitial,
 * registers this object as both its load and click listener, and starts loading. The
 * interstitial's callbacks are translated into calls on the stored mediation listener. show,
 * pause, resume and destroy are forwarded only once a request has created the interstitial.
 */
package com.jalreza.interstitial;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.jalreza.common.BellevioMediationParams;
import com.jalreza.common.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.security.InvalidParameterException;

/**
 * BellevioInterstitialのアダプタ
 *
 */
public class BellevioInterstitialMediationAdapter implements BellevioInterstitialClickListener, BellevioInterstitialListener, CustomEventInterstitial {
    private Activity activity = null;
    /**
     * Stays null until a request gets past parameter parsing, so every forwarding method checks it
     * before use.
     */
    private BellevioInterstitial interstitial = null;

    /**
     * Kept for the asynchronous interstitial callbacks, which arrive after requestInterstitialAd
     * has returned.
     */
    private CustomEventInterstitialListener gadListener = null;

    /**
     * コンストラクタ
     */
    public BellevioInterstitialMediationAdapter(){}

    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener gadListener,
                                      String serverParameter,
                                      MediationAdRequest mad,
                                      Bundle customEventExtra) {
        this.gadListener = gadListener;

        // A context that is not an Activity makes the cast throw, so the request fails with an
        // internal error before any SDK work.
        try {
            activity = (Activity) context;
        } catch (ClassCastException ex) {
            Log.e("ClassCastException android.content.Context to android.app.Activity");
            this.gadListener.onAdFailedToLoad(
                    AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        // Every parse failure is reported as an invalid request, and the method returns before
        // anything is initialized or created.
        BellevioMediationParams params;
        try {
            params = new BellevioMediationParams(serverParameter);
        }
        catch(InvalidParameterException e) {
            Log.e(e);
            gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        catch (NullPointerException e) {
            Log.e(e);
            gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        catch (Exception e) {
            Log.e(e);
            gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // initialize
        BellevioVideoAds.init(activity, params.getMediaId(), params.getSpotNos());
        // create a new instance.
        interstitial = new BellevioInterstitial(activity, params.getMediaId(), params.getSpotNo());
        // add handler
        interstitial.setBellevioInterstitialListener(this);
        // Both listener roles point back to this adapter, which relays them to gadListener.
        interstitial.setBellevioInterstitialClickListener(this);
        // set location
        Location location = mad.getLocation();
        // Location is optional and is passed on only when the mediation request carries one.
        if (location != null) {
            interstitial.setLocation(location);
        }
        // request ad loading
        interstitial.load();
    }

    /**
     * Interstitial表示
     */
    @Override
    public void showInterstitial() {
        // If nothing is loaded or the ad cannot show yet, the call is dropped without reporting
        // any failure.
        if (null != interstitial &&interstitial.canShow()) interstitial.show();
    }

    /**
     * Interstitial終了処理
     */
    @Override
    public void onDestroy() {
        if (null != interstitial) interstitial.destroy();
    }

    /**
     * Pause処理
     */
    @Override
    public void onPause() {
        if (null != interstitial) interstitial.pause();
    }

    /**
     * Resume処理
     */
    @Override
    public void onResume() {
        if (null != interstitial) interstitial.resume();
    }

    /**
     * The spot number is ignored because each adapter instance serves a single interstitial.
     */
    @Override
    public void onLoad(int spot_no) {
        if (null != gadListener) gadListener.onAdLoaded();
    }

    /**
     * Every load failure reaches the mediation layer as no fill.
     */
    @Override
    public void onFailed(int spot_no) {
        if (null != gadListener)
            gadListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    /**
     * Playback end has no mapping here; the close is reported separately through onClose.
     */
    @Override
    public void onFinished(int spot_no) {

    }

    @Override
    public void onClose(int spot_no) {
        if (null != gadListener) gadListener.onAdClosed();
    }

    @Override
    public void onStart(int spot_no) {
        if (null != gadListener) gadListener.onAdOpened();
    }

    /**
     * A start failure is reported as a close, with no opened event before it.
     */
    @Override
    public void onStartFailed(int spot_no) {
        if (null != gadListener) gadListener.onAdClosed();
    }

    /**
     * A click is reported as a click and then as leaving the application, in that order.
     */
    @Override
    public void onClick(int spot_no) {
        if (null != gadListener) {
            gadListener.onAdClicked();
            gadListener.onAdLeftApplication();
        }
    }
}
