/*
 * Stand-in for the GlossomAds ad network SDK's video listener: the events of one video show.
 */
package com.glossomads.listener;

public interface GlossomAdsAdListener {
    void onGlossomAdsVideoStart(String zoneId);

    void onGlossomAdsVideoSkip(String zoneId);

    void onGlossomAdsVideoFinish(String zoneId, boolean completed);

    void onGlossomAdsVideoClick(String zoneId);

    void onGlossomAdsVideoClose(String zoneId);

    void onGlossomAdsVideoPause(String zoneId);

    void onGlossomAdsVideoResume(String zoneId);
}
