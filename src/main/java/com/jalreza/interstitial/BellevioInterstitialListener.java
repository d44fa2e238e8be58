package com.jalreza.interstitial;

/**
 * What BellevioInterstitial reports to the app, on the main thread, each with the spot number.
 */
public interface BellevioInterstitialListener {
    void onLoad(int spotNo);

    void onFailed(int spotNo);

    void onStart(int spotNo);

    void onStartFailed(int spotNo);

    void onFinished(int spotNo);

    void onClose(int spotNo);
}
