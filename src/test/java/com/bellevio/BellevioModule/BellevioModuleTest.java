/*
 * Drives the static entry points of BellevioBannerModule and BellevioIsModule from a Robolectric
 * Cocos2dxActivity, with a local AdServer behind them. The banner tests check placement,
 * visibility, the loaded URL and reload timing. The interstitial tests check the order of listener
 * calls. Each test starts a new server and writes its URL into the static
 * BellevioVideoAds.serverUrl before the activity is built, so all ad traffic goes to that server.
 * The interstitial module reports its calls only as log lines tagged "BellevioIsModule", so
 * calls() reads ShadowLog while idling the main looper.
 */
package com.bellevio.BellevioModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adserver.AdServer;
import com.jalreza.interstitial.BellevioVideoAds;
import com.jalreza.webview.BellevioMraidView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Media "cocos": an AdCorsa interstitial at spot 1 (stubs/server/config), a banner at spot 2. */
@RunWith(RobolectricTestRunner.class)
public class BellevioModuleTest {
    private Cocos2dxActivity activity;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // serverUrl is static, so it must be set before the activity and any module call;
        // otherwise requests would use whatever an earlier test left there.
        BellevioVideoAds.serverUrl = server.url();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle(Duration duration) {
        // Robolectric's main looper runs posted work only when idled. idleFor also moves its clock
        // on by the duration, so delayed tasks that fall due in that time run too.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private BellevioMraidView banner() {
        // An idle of zero duration runs work already posted to the main looper, such as adding the
        // banner or changing its visibility, before the view tree is read.
        idle(Duration.ZERO);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last child of the content frame, so this relies on the module adding its
        // banner after any other child.
        return (BellevioMraidView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerAtTopStartsHiddenLoadsItsSpotThenShowsAndHides() {
        BellevioBannerModule.createAdViewTop("cocos", 2);
        BellevioMraidView banner = banner();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The URL is the server URL plus "/banner/", the media id and the spot number: "cocos" and
        // 2 give ".../banner/cocos/2.html".
        assertEquals(server.url() + "/banner/cocos/2.html", shadowOf(banner).getLastLoadedUrl());
        // Both specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so the banner reports
        // the size it asks for by itself.
        banner.measure(0, 0);
        assertEquals(320, banner.getMeasuredWidth()); // 320 by 50 dp at the default mdpi
        assertEquals(50, banner.getMeasuredHeight());

        BellevioBannerModule.showAdView();
        // banner() idles first, so the change that showAdView posted is applied before visibility
        // is read.
        assertEquals(View.VISIBLE, banner().getVisibility());
        BellevioBannerModule.hideAdView();
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void bannerReloadsEveryIntervalWhileAttached() {
        BellevioBannerModule.createAdViewBottom("cocos", 2);
        BellevioMraidView banner = banner();
        // Together these pin the schedule: no reload in the first 29 s of looper time, and exactly
        // two by 60 s in total.
        idle(Duration.ofSeconds(29));
        assertEquals(0, shadowOf(banner).getReloadInvocations());
        idle(Duration.ofSeconds(31));
        assertEquals(2, shadowOf(banner).getReloadInvocations());
        ((ViewGroup) banner.getParent()).removeView(banner);
        // Once the banner is detached, another 60 s adds no reload, so the reloading stops when
        // the view leaves the window.
        idle(Duration.ofSeconds(60));
        assertEquals(2, shadowOf(banner).getReloadInvocations());
    }

    /** Waits for that many listener calls (the listener logs them). */
    private String calls(int count) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        // Polls up to 1000 times at 10 ms, about 10 s of real time, because the interstitial work
        // runs on other threads and reaches the log later.
        for (int i = 0; i < 1000 && calls.size() < count; i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
            // The list is rebuilt from the whole log on each pass, so each call is counted once
            // and in log order.
            calls.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BellevioIsModule")) {
                // Only messages containing "[java" count, and the name is the text before the
                // first '['. For example, a message "onLoad[java...]" gives "onLoad".
                if (item.msg.contains("[java")) calls.add(item.msg.substring(0, item.msg.indexOf('[')));
            }
        }
        // If the wait ran out, fewer calls are joined than count, so a failed assertion shows what
        // did arrive.
        return String.join(" ", calls);
    }

    @Test
    public void initThenShowIsStartsClosesAndLoadsAgainAfterFinish() throws Exception {
        ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = "com.glossomads.sdk.GlossomAdsFullScreen";
        // Registers the full-screen activity in the shadow package manager, as the host manifest
        // would. BellevioInterstitialTest shows that a load fails without it.
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        BellevioIsModule.setMainActivity(activity);
        BellevioIsModule.prepareMedia("cocos", 1);
        // prepareMedia fetches in the background, so this waits up to about 5 s for the first
        // request.
        for (int i = 0; i < 500 && server.requests.isEmpty(); i++) Thread.sleep(10);
        // The first request is the media's config: "/config/" plus the media id plus ".json".
        assertTrue(server.requests.get(0).startsWith("GET /config/cocos.json"));

        BellevioIsModule.init("cocos", 1);
        assertEquals("onLoad", calls(1));
        BellevioIsModule.showIs();
        // calls(5) re-reads the whole log, so the first onLoad is counted. The final onLoad shows
        // that a new load follows the close.
        assertEquals("onLoad onStart onFinished onClose onLoad", calls(5));
    }

    @Test
    public void callsBeforeSetMainActivityOrInitDoNothing() throws Exception {
        // Clears the static interstitial holder by reflection, because an earlier test in this JVM
        // may have set it.
        ReflectionHelpers.setStaticField(BellevioIsModule.class, "_bellevioIs", null);
        BellevioIsModule.setMainActivity(null);
        BellevioIsModule.prepareMedia("cocos", 1);
        BellevioIsModule.init("cocos", 1);
        BellevioIsModule.onResume();
        BellevioIsModule.onPause();
        BellevioIsModule.onDestroy();
        // With a null activity, none of the calls above sent a request to the server.
        assertTrue(server.requests.isEmpty());

        BellevioIsModule.showIs(); // on the GL thread, with no interstitial yet
        boolean skipped = false;
        // showIs answers on another thread, so this polls the log for up to about 5 s for that
        // exact message.
        for (int i = 0; i < 500 && !skipped; i++) {
            Thread.sleep(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BellevioIsModule")) skipped |= item.msg.equals("don't canShow");
        }
        assertTrue(skipped);
    }
}
