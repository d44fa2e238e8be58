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

import java.time.Duration;

/** Media "cocos": an AdCorsa interstitial at spot 1 (stubs/server/config), a banner at spot 2. */
@RunWith(RobolectricTestRunner.class)
public class BellevioModuleTest {
    private Cocos2dxActivity activity;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        BellevioVideoAds.serverUrl = server.url();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private BellevioMraidView banner() {
        idle(Duration.ZERO);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (BellevioMraidView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerAtTopStartsHiddenLoadsItsSpotThenShowsAndHides() {
        BellevioBannerModule.createAdViewTop("cocos", 2);
        BellevioMraidView banner = banner();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(server.url() + "/banner/cocos/2.html", shadowOf(banner).getLastLoadedUrl());
        banner.measure(0, 0);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(320 * density), banner.getMeasuredWidth());
        assertEquals(Math.round(50 * density), banner.getMeasuredHeight());

        BellevioBannerModule.showAdView();
        assertEquals(View.VISIBLE, banner().getVisibility());
        BellevioBannerModule.hideAdView();
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void bannerReloadsEveryIntervalWhileAttached() {
        BellevioBannerModule.createAdViewBottom("cocos", 2);
        BellevioMraidView banner = banner();
        idle(Duration.ofSeconds(29));
        assertEquals(0, shadowOf(banner).getReloadInvocations());
        idle(Duration.ofSeconds(31));
        assertEquals(2, shadowOf(banner).getReloadInvocations());
        ((ViewGroup) banner.getParent()).removeView(banner);
        idle(Duration.ofSeconds(60));
        assertEquals(2, shadowOf(banner).getReloadInvocations());
    }
}
