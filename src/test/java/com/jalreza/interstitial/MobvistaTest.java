/*
 * Runs BellevioInterstitial on the mobvista config while changing the reported API level and
 * whether the adapter's two manifest activities are declared. Build.VERSION.SDK_INT and the
 * Mobvista adapter's statics outlive a single test. So setUp clears BellevioVideoAds's static
 * fetches map, and tearDown puts back SDK_INT and allowedTypes. Each test makes one load of spot 1
 * and compares the joined listener log after pumping the main looper.
 */
package com.jalreza.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Looper;

import adserver.AdServer;
import com.jalreza.interstitial.mediationadapter.Mobvista;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs on stubs/server/config/mobvista.json; each test runs BellevioVideoAds.init afresh. */
@RunWith(RobolectricTestRunner.class)
public class MobvistaTest {
    private final List<String> log = new ArrayList<>();
    /**
     * Captured when the test instance is built, before a test changes SDK_INT, so that tearDown
     * can restore the real value.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Activity activity;
    private AdServer server;

    private final BellevioInterstitialListener listener = new BellevioInterstitialListener() {
        public void onLoad(int s) { log.add("load" + s); }
        public void onFailed(int s) { log.add("fail" + s); }
        public void onStart(int s) { log.add("start" + s); }
        public void onStartFailed(int s) { log.add("startFailed" + s); }
        public void onFinished(int s) { log.add("finish" + s); }
        public void onClose(int s) { log.add("close" + s); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        BellevioVideoAds.serverUrl = server.url();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BellevioVideoAds.class, "fetches")).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // allowedTypes is static, so it is put back to "vrm" and "instl" after every test.
        // Otherwise a change made in one test would reach the next.
        ReflectionHelpers.setStaticField(Mobvista.class, "allowedTypes", new String[] {"vrm", "instl"});
    }

    /** Inits at that API level, with or without the manifest activities, and loads spot 1. */
    private BellevioInterstitial load(int api, boolean declared, int events) throws Exception {
        // SDK_INT is set by reflection before init; initAtApi28DisablesIt shows that init reacts
        // to it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", api);
        // declared registers both activities; otherwise the array is empty and none is registered.
        for (String name : declared ? new String[] {"com.mintegral.msdk.activity.MTGCommonActivity",
                "com.mintegral.msdk.reward.player.MTGRewardVideoActivity"} : new String[0]) {
            ActivityInfo info = new ActivityInfo();
            info.packageName = activity.getPackageName();
            info.name = name;
            shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        }
        BellevioVideoAds.init(activity, "mobvista", new int[] {1});
        BellevioInterstitial ad = new BellevioInterstitial(activity, "mobvista", 1);
        ad.setBellevioInterstitialListener(listener);
        ad.load();
        waitFor(events);
        return ad;
    }

    private String waitFor(int events) throws InterruptedException {
        // Up to 500 steps of 10 ms, about 5 s, pumping the main looper so that callbacks posted
        // there run.
        for (int i = 0; i < 500 && log.size() < events; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.join(" ", log);
    }

    @Test
    public void initLoadAndShowReachEveryCallback() throws Exception {
        // show is called as soon as the first event has arrived, and the start, finish and close
        // follow.
        load(27, true, 1).show();
        assertEquals("load1 start1 finish1 close1", waitFor(4));
    }

    @Test
    public void initAtApi28DisablesIt() throws Exception {
        // With the activities declared, API level 28 still makes the load fail.
        load(28, true, 1);
        assertEquals("fail1", waitFor(1));
    }

    @Test
    public void failsWithoutManifestActivitiesAndShowBeforeLoadFailsToStart() throws Exception {
        // Resets the adapter's static init status so that this test's init runs again and sees the
        // undeclared activities.
        ReflectionHelpers.setStaticField(Mobvista.class, "initStatus", 0);
        load(27, false, 1).show();
        // show reports the spot a fetch saves; this fetch failed before saving it
        assertEquals("fail1 startFailed0", waitFor(2));
    }
}
