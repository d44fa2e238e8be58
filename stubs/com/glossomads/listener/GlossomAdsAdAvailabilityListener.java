/*
 * Stand-in for the GlossomAds ad network SDK's availability listener: told when a zone's ad
 * becomes available.
 */
package com.glossomads.listener;

public interface GlossomAdsAdAvailabilityListener {
    void onGlossomAdsAdAvailabilityChange(String zoneId, boolean available);
}
