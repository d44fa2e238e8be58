package com.jalreza.interstitial;

import java.util.ArrayList;

/**
 * One ad network of a media's config: the adapter's class name in
 * com.jalreza.interstitial.mediationadapter, the network's number and its spots.
 */
public class BellevioInterstitialConfig {
    private final String className;
    private final int networkNo;
    private final ArrayList<BellevioInterstitialSpot> spots;

    public BellevioInterstitialConfig(String className, int networkNo, ArrayList<BellevioInterstitialSpot> spots) {
        this.className = className;
        this.networkNo = networkNo;
        this.spots = spots;
    }

    public String getClassName() {
        return className;
    }

    public int getNetworkNo() {
        return networkNo;
    }

    public ArrayList<BellevioInterstitialSpot> getSpots() {
        return spots;
    }
}
