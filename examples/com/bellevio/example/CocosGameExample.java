/*
 * Runs a Cocos2d-x game activity under Robolectric against a local AdServer. The activity's
 * lifecycle methods call the interstitial bridge (BellevioIsModule) and the banner bridge
 * (BellevioBannerModule). playsTheGame starts the game, shows the banner, shows an interstitial,
 * hides the banner and tears the game down. Progress is read from the interstitial bridge's log
 * lines and from the banner view's visibility. waitForListenerCalls counts those log lines in the
 * shared printed field.
 */
package com.bellevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;
import com.bellevio.BellevioModule.BellevioBannerModule;
import com.bellevio.BellevioModule.BellevioIsModule;
import com.jalreza.interstitial.BellevioVideoAds;
import com.jalreza.webview.BellevioMraidView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * A Cocos2d-x game on the stand-in server: its activity makes the calls the game's native code
 * makes through the two bridges, for media "cocos" (interstitial spot 1, banner spot 2).
 */
@RunWith(RobolectricTestRunner.class)
public class CocosGameExample {
    /**
     * Hands the bridge its activity, prepares and initialises media "cocos" for interstitial spot
     * 1, then adds a bottom banner for spot 2. Each lifecycle step forwards to the bridge.
     */
    public static class GameActivity extends Cocos2dxActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BellevioIsModule.setMainActivity(this);
            BellevioIsModule.prepareMedia("cocos", 1);
            BellevioIsModule.init("cocos", 1);
            // The banner is added to the content view, so playsTheGame later finds it as that
            // view's last child.
            BellevioBannerModule.createAdViewBottom("cocos", 2);
        }

        @Override
        protected void onResume() {
            super.onResume();
            BellevioIsModule.onResume();
        }

        @Override
        protected void onPause() {
            // The bridge is paused and destroyed before the activity's own onPause and onDestroy,
            // while it resumes only after super.onResume.
            BellevioIsModule.onPause();
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            BellevioIsModule.onDestroy();
            super.onDestroy();
        }
    }

    /**
     * Number of interstitial-listener log lines already echoed. It persists across
     * waitForListenerCalls calls, so each call prints only the new lines.
     */
    private int printed;

    /** Runs the main looper until the interstitial listener has been called that often, printing each call. */
    private void waitForListenerCalls(int count) throws InterruptedException {
        // Gives up after 2000 rounds of about 10 ms (about 20 s), even if fewer calls have
        // arrived.
        for (int i = 0; i < 2000 && printed < count; i++) {
            Thread.sleep(10);
            // Runs the main-thread work posted so far, such as listener callbacks, which would
            // otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BellevioIsModule")) {
                // The log is scanned from the start each round, and seen counts the matching
                // lines. Only those past printed are echoed: with printed at 1 and three matching
                // lines, the second and third print and printed becomes 3.
                if (item.msg.contains("[java") && ++seen > printed) {
                    System.out.println("interstitial listener: " + item.msg);
                    printed++;
                }
            }
        }
    }

    private static void printBanner(BellevioMraidView banner) {
        System.out.println("banner " + banner.getUrl() + " is "
                + (banner.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE"));
    }

    @Test
    public void playsTheGame() throws Exception {
        AdServer server = new AdServer();
        // The SDK must point at the local server before onCreate triggers any config fetch.
        BellevioVideoAds.serverUrl = server.url();
        // The game's manifest declares the ad network's full-screen activity.
        ActivityInfo info = new ActivityInfo();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.name = "com.glossomads.sdk.GlossomAdsFullScreen";
        // Registers the full-screen activity with the package manager, so a check like
        // AndroidManifest.hasActivities finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        System.out.println("game starts");
        // setup() drives create, start and resume, so every bridge call in onCreate and onResume
        // happens here.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        waitForListenerCalls(1);

        ViewGroup content = game.get().findViewById(android.R.id.content);
        // Relies on the banner being the last child added to the content view.
        BellevioMraidView banner = (BellevioMraidView) content.getChildAt(content.getChildCount() - 1);
        printBanner(banner);
        BellevioBannerModule.showAdView();
        // Idling lets any view change posted by showAdView take effect before the second print.
        shadowOf(Looper.getMainLooper()).idle();
        printBanner(banner);

        System.out.println("game calls showIs");
        BellevioIsModule.showIs();
        // The count is cumulative: five lines in all, so four more after the show.
        waitForListenerCalls(5);

        BellevioBannerModule.hideAdView();
        shadowOf(Looper.getMainLooper()).idle();
        printBanner(banner);
        // Drives onPause and onDestroy so the bridge's pause and destroy run.
        game.pause().stop().destroy();
        System.out.println("game ends; the ad server saw (Robolectric's WebView keeps the banner URL without fetching it):");
        for (String request : server.requests) System.out.println("  " + request);
        server.stop();
    }
}
