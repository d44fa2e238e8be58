package com.jalreza.interstitial;

/**
 * One spot of an ad network's config: its number, its type ("vrm", "instl", ...) and parameters.
 */
public class BellevioInterstitialSpot {
    private final int spot;
    private final String type;
    private final BellevioInterstitialParam param;

    public BellevioInterstitialSpot(int spot, String type, BellevioInterstitialParam param) {
        this.spot = spot;
        this.type = type;
        this.param = param;
    }

    public int getSpot() {
        return spot;
    }

    public String getType() {
        return type;
    }

    public BellevioInterstitialParam getParam() {
        return param;
    }
}
