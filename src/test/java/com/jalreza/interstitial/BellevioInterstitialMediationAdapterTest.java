/*
 * Drives BellevioInterstitialMediationAdapter through the custom-event calls of the Google Mobile
 * Ads SDK. Its listener records each callback as a word in log. A request passes a JSON server
 * parameter that names the media and spot. waitFor then pumps the main looper until enough
 * callbacks have arrived, and the joined log is compared. setUp points BellevioVideoAds at a new
 * AdServer and declares the network's full-screen activity. tearDown destroys the adapter before
 * stopping the server.
 */
package com.jalreza.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Looper;

import adserver.AdServer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The custom event as the Google SDK drives it, on stubs/server/config/adcorsa.json. */
@RunWith(RobolectricTestRunner.class)
public class BellevioInterstitialMediationAdapterTest {
    private final List<String> log = new ArrayList<>();
    private final BellevioInterstitialMediationAdapter adapter = new BellevioInterstitialMediationAdapter();
    private Activity activity;
    private AdServer server;

    private final CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {
        public void onAdLoaded() { log.add("loaded"); }
        // The error code is appended, so the log holds "failed" plus the AdRequest constant that
        // the tests compare with.
        public void onAdFailedToLoad(int errorCode) { log.add("failed" + errorCode); }
        public void onAdOpened() { log.add("opened"); }
        public void onAdClicked() { log.add("clicked"); }
        public void onAdClosed() { log.add("closed"); }
        public void onAdLeftApplication() { log.add("left"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        BellevioVideoAds.serverUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = "com.glossomads.sdk.GlossomAdsFullScreen";
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
    }

    @After
    public void tearDown() {
        // Runs after every test, including those whose requests failed, while the server is still
        // up.
        adapter.onDestroy();
        server.stop();
    }

    private String request(android.content.Context context, String parameter, int events) throws Exception {
        // The fourth argument is a lambda that supplies only a fixed "gps" Location, and the
        // extras are null. The answer is whatever waitFor collects.
        adapter.requestInterstitialAd(context, listener, parameter, () -> new Location("gps"), null);
        return waitFor(events);
    }

    private String waitFor(int events) throws Exception {
        // Up to 1000 steps of 10 ms, about 10 s of real time. The loop ends as soon as log holds
        // events entries.
        for (int i = 0; i < 1000 && log.size() < events; i++) {
            Thread.sleep(10);
            // idle() runs the tasks already due on the main looper, such as callbacks posted from
            // the loading thread, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.join(" ", log);
    }

    @Test
    public void validParameterLoadsOpensAndClosesThroughAdCorsa() throws Exception {
        // A parameter with mediaId, spotNo and spotNos, given an Activity, loads. showInterstitial
        // then brings opened and closed.
        assertEquals("loaded", request(activity, "{\"mediaId\":\"adcorsa\",\"spotNo\":1,\"spotNos\":[1,2]}", 1));
        adapter.showInterstitial();
        assertEquals("loaded opened closed", waitFor(3));
    }

    @Test
    public void errorPathsReportTheirCodes() throws Exception {
        assertEquals("failed" + AdRequest.ERROR_CODE_INTERNAL_ERROR,
                request(RuntimeEnvironment.getApplication(), "{\"mediaId\":\"adcorsa\",\"spotNo\":1}", 1));
        // waitFor counts the whole log, so it must be cleared before each request to wait for that
        // request's own answer.
        log.clear();
        // A parameter without mediaId is rejected as an invalid request.
        assertEquals("failed" + AdRequest.ERROR_CODE_INVALID_REQUEST, request(activity, "{\"spotNo\":1}", 1));
        log.clear();
        // A parameter that does not parse as JSON gives the same invalid-request code.
        assertEquals("failed" + AdRequest.ERROR_CODE_INVALID_REQUEST, request(activity, "not json", 1));
        log.clear();
        // A known media with spot 9 gives no fill rather than an invalid request.
        assertEquals("failed" + AdRequest.ERROR_CODE_NO_FILL, request(activity, "{\"mediaId\":\"adcorsa\",\"spotNo\":9}", 1));
    }
}
