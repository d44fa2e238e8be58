/*
 * Stand-in for the GlossomAds ad network SDK. No real ad: configure registers the zones and makes
 * them ready, and a show reports start, finish (completed), the reward of a reward video and close
 * on the main thread, as a played video would.
 */
package com.glossomads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.glossomads.listener.GlossomAdsAdAvailabilityListener;
import com.glossomads.listener.GlossomAdsAdListener;
import com.glossomads.listener.GlossomAdsAdRewardListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class GlossomAds {
    private static final Set<String> readyZones = ConcurrentHashMap.newKeySet();
    private static final Set<GlossomAdsAdAvailabilityListener> availabilityListeners = new CopyOnWriteArraySet<>();
    private static GlossomAdsAdRewardListener rewardListener;

    public static void configure(Context context, String clientOptions, String appId, String... zoneIds) {
        for (String zoneId : zoneIds) {
            readyZones.add(zoneId);
            for (GlossomAdsAdAvailabilityListener listener : availabilityListeners) {
                listener.onGlossomAdsAdAvailabilityChange(zoneId, true);
            }
        }
    }

    public static void addAdAvailabilityListener(GlossomAdsAdAvailabilityListener listener) {
        if (listener != null) availabilityListeners.add(listener);
    }

    public static boolean isReady(String zoneId) {
        return readyZones.contains(zoneId);
    }

    public static void setAdRewardListener(GlossomAdsAdRewardListener listener) {
        rewardListener = listener;
    }

    public static void showVideo(String zoneId, GlossomAdsAdListener listener) {
        play(zoneId, listener, null);
    }

    public static void showRewardVideo(String zoneId, GlossomAdsAdListener listener) {
        play(zoneId, listener, rewardListener);
    }

    private static void play(final String zoneId, final GlossomAdsAdListener listener,
                             final GlossomAdsAdRewardListener reward) {
        // The whole show runs in a single main-thread task with no delay, so start, finish, reward
        // and close all arrive together. A real GlossomAds show spreads them over the video's
        // playback.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onGlossomAdsVideoStart(zoneId);
            listener.onGlossomAdsVideoFinish(zoneId, true);
            if (reward != null) reward.onGlossomAdsAdReward(new GlossomAdsAdReward(true));
            listener.onGlossomAdsVideoClose(zoneId);
        });
    }

    public static void onPause() {
    }

    public static void onResume() {
    }
}
