/*
 * Plays the host mediation SDK's side of an interstitial custom event under Robolectric against a
 * local AdServer. It registers the full-screen activity, then asks
 * BellevioInterstitialMediationAdapter for an ad with a JSON server parameter for media "adcorsa"
 * spot 1 and a location. It shows the ad once onAdLoaded fires, and destroys the adapter after the
 * ad is closed or fails to load. The listener and the polling loop talk only through two volatile
 * flags.
 */
package com.jalreza.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Looper;

import adserver.AdServer;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the Google SDK's part of the AdMob custom event: requests an interstitial with a server
 * parameter for the stand-in server's "adcorsa" media, shows it once loaded, then destroys it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobCustomEventExample {
    /**
     * Written by listener callbacks and read by the polling loop. closed is set by both onAdClosed
     * and onAdFailedToLoad, so either ends the loop.
     */
    private volatile boolean loaded, closed;

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        BellevioVideoAds.serverUrl = server.url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host app's manifest declares the ad network's full-screen activity.
        ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = "com.glossomads.sdk.GlossomAdsFullScreen";
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);

        BellevioInterstitialMediationAdapter adapter = new BellevioInterstitialMediationAdapter();
        final Location location = new Location("gps");
        location.setLatitude(35.68);
        location.setLongitude(139.76);
        // Same JSON shape that BellevioMediationParams reads. spotNos is left out, so it falls
        // back to the single spot 1.
        String parameter = "{\"mediaId\":\"adcorsa\",\"spotNo\":1}";
        System.out.println("requestInterstitialAd " + parameter + " at " + location.getLatitude() + "," + location.getLongitude());
        // The location is handed over as a lambda returning the fixed Location, and the last
        // argument is null.
        adapter.requestInterstitialAd(activity, new CustomEventInterstitialListener() {
            public void onAdLoaded() { System.out.println("onAdLoaded"); loaded = true; }
            public void onAdFailedToLoad(int errorCode) { System.out.println("onAdFailedToLoad " + errorCode); closed = true; }
            public void onAdOpened() { System.out.println("onAdOpened"); }
            public void onAdClicked() { System.out.println("onAdClicked"); }
            public void onAdClosed() { System.out.println("onAdClosed"); closed = true; }
            public void onAdLeftApplication() { System.out.println("onAdLeftApplication"); }
        }, parameter, () -> location, null);

        // Polls up to 2000 times at 10 ms, idling the main looper each time so posted callbacks
        // run.
        for (int i = 0; i < 2000 && !closed; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (loaded) {
                // Cleared before showing, so showInterstitial is called once per onAdLoaded.
                loaded = false;
                System.out.println("showInterstitial");
                adapter.showInterstitial();
            }
        }
        System.out.println("onDestroy");
        adapter.onDestroy();
        server.stop();
    }
}
