/*
 * Exercises BellevioInterstitial on the adcorsa config: init, load, show, reload, and the
 * waterfall of adapters behind a spot. The listener logs each callback as its name plus the spot
 * number, or as "off-main" when it runs off the main thread, so every expected string also checks
 * the callback thread. load and play wait for a number of events, but log keeps growing for the
 * whole test, so the counts they are given are running totals.
 */
package com.jalreza.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import adserver.AdServer;
import com.glossomads.sdk.GlossomAds;
import com.jalreza.interstitial.mediationadapter.AdCorsa;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs on stubs/server/config/adcorsa.json. AdCorsa keeps its first app ID and its init status for
 * the whole JVM, so every test loads an "app1" spot before one with another app ID.
 */
@RunWith(RobolectricTestRunner.class)
public class BellevioInterstitialTest {
    private static final String MEDIA = "adcorsa";
    private final List<String> log = new ArrayList<>();
    private Activity activity;
    private AdServer server;

    private final BellevioInterstitialListener listener = new BellevioInterstitialListener() {
        public void onLoad(int spotNo) { event("load", spotNo); }
        public void onFailed(int spotNo) { event("fail", spotNo); }
        public void onStart(int spotNo) { event("start", spotNo); }
        public void onStartFailed(int spotNo) { event("startFailed", spotNo); }
        public void onFinished(int spotNo) { event("finish", spotNo); }
        public void onClose(int spotNo) { event("close", spotNo); }
    };

    private void event(String name, int spotNo) {
        // A callback on any other thread is logged as "off-main", which fails any comparison that
        // expects a name and spot.
        log.add(Looper.myLooper() == Looper.getMainLooper() ? name + spotNo : "off-main");
    }

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        BellevioVideoAds.serverUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The host app's manifest declares the network's full-screen activity. */
    private void declareActivity() {
        ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = "com.glossomads.sdk.GlossomAdsFullScreen";
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
    }

    private String waitFor(int events) throws InterruptedException {
        // Up to 1000 steps of 10 ms, pumping the main looper so that posted callbacks run. It
        // stops early once log holds events entries.
        for (int i = 0; i < 1000 && log.size() < events; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.join(" ", log);
    }

    /** Inits the media, as the callers do, and loads the spot on a new interstitial. */
    private BellevioInterstitial load(String media, int spot, int events) throws InterruptedException {
        // Init is called on every load with only that spot, so a test may init the same media
        // several times.
        BellevioVideoAds.init(activity, media, new int[] {spot});
        BellevioInterstitial ad = new BellevioInterstitial(activity, media, spot);
        ad.setBellevioInterstitialListener(listener);
        ad.load();
        // events is the total size of log to wait for. The second load in a test therefore passes
        // 2, not 1.
        waitFor(events);
        return ad;
    }

    private void play(BellevioInterstitial ad, int events) throws InterruptedException {
        assertTrue(ad.canShow());
        ad.show();
        // canShow turns false as soon as show returns, before any callback, so a shown ad can't be
        // shown again until it is reloaded.
        assertFalse(ad.canShow());
        waitFor(events);
    }

    @Test
    public void instlAndVrmSpotsLoadAndShowOnceEach() throws Exception {
        declareActivity();
        BellevioInterstitial instl = load(MEDIA, 1, 1);
        play(instl, 4);
        // The same object is loaded again after its close, bringing the total to 5. Playing it
        // then brings the total to 8.
        instl.load();
        waitFor(5);
        play(instl, 8);
        // Spot 2 on a new interstitial adds its load at 9 and its start, finish and close at 12.
        play(load(MEDIA, 2, 9), 12);
        assertEquals("load1 start1 finish1 close1 load1 start1 finish1 close1 load2 start2 finish2 close2",
                waitFor(12));
    }

    @Test
    public void waterfallSkipsUnloadableAndDisallowedAdaptersAndGoesOnAfterFailureInOrder() throws Exception {
        declareActivity();
        load(MEDIA, 1, 1);
        // Spot 3 is loaded only after spot 1, so its waterfall runs on an already set up app ID.
        load(MEDIA, 3, 2);
        assertEquals("load1 load3", waitFor(2));
        // Only placement "w2" ended up ready, and "w3" after it did not, so the entries before it
        // were passed over and the waterfall stopped at the first load.
        assertTrue(GlossomAds.isReady("w2"));
        assertFalse(GlossomAds.isReady("w0") || GlossomAds.isReady("w1") || GlossomAds.isReady("w3"));
    }

    @Test
    public void failsForASecondAppIdAndAMissingConfig() throws Exception {
        declareActivity();
        load(MEDIA, 1, 1);
        load(MEDIA, 5, 2);
        // The "missing" media has no config, so its spot 1 fails, while spot 1 of adcorsa loaded
        // earlier in this test.
        load("missing", 1, 3);
        assertEquals("load1 fail5 fail1", waitFor(3));
    }

    @Test
    public void adCorsaFailsWithoutItsManifestActivityAndBeforeInit() throws Exception {
        // This first load comes before declareActivity, so it fails.
        load(MEDIA, 1, 1);
        declareActivity();
        Field initStatus = AdCorsa.class.getDeclaredField("initStatus");
        initStatus.setAccessible(true);
        // Sets AdCorsa's static initStatus to 0 by reflection. The next load fails even though the
        // activity is now declared.
        initStatus.setInt(null, 0);
        load(MEDIA, 1, 2);
        // After setInitExec, the third load of spot 1 succeeds.
        AdCorsa.setInitExec();
        load(MEDIA, 1, 3);
        assertEquals("fail1 fail1 load1", waitFor(3));
    }

    @Test
    public void reportsOnLoadOnceWhenAnAdapterReportsItTwice() throws Exception {
        load(MEDIA, 4, 1);
        // Per the test name, spot 4's adapter reports onLoad twice, yet only one "load4" is
        // expected.
        assertEquals("load4", waitFor(1));
    }
}
