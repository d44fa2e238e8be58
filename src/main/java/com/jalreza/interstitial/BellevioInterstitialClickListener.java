/*
 * Single-method callback given a spot number. BellevioInterstitial stores one via
 * setBellevioInterstitialClickListener.
 */
package com.jalreza.interstitial;

public interface BellevioInterstitialClickListener {
    void onClick(int spotNo);
}
