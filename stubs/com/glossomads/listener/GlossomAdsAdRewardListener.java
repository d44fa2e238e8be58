/*
 * Stand-in for the GlossomAds ad network SDK's reward listener: told the reward of a reward video.
 */
package com.glossomads.listener;

import com.glossomads.sdk.GlossomAdsAdReward;

public interface GlossomAdsAdRewardListener {
    void onGlossomAdsAdReward(GlossomAdsAdReward reward);
}
