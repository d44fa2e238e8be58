/*
 * Stand-in for the GlossomAds ad network SDK's reward of a reward video.
 */
package com.glossomads.sdk;

public class GlossomAdsAdReward {
    private final boolean success;

    public GlossomAdsAdReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
