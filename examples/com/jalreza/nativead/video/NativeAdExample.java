/*
 * Puts a BellevioNativeVideoView in a Robolectric activity, backed by a local AdServer. The view
 * is loaded in three stages: an image ad built from a BellevioNativeAdResponse, a video ad fetched
 * through BellevioNativeVideoRequest, and finally null. run advances real time and the main
 * looper's clock together through step. It watches the view's children and prints each change with
 * an elapsed time from at(). The listener counts completions, which ends the video stage. opened
 * reads which URL each tap started.
 */
package com.jalreza.nativead.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import adserver.AdServer;
import com.jalreza.interstitial.BellevioVideoAds;
import com.jalreza.nativead.BellevioNativeAdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * An activity holding a BellevioNativeVideoView, loaded with an image ad, then with the video ad
 * that BellevioNativeVideoRequest gets from the ad-server stand-in, which also serves its media and
 * images. Robolectric's ShadowMediaPlayer plays the part of the decoder: the served video.mp4 is
 * taken as a 3 second video.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {
    /**
     * Kept so opened can read the intents this activity's application started.
     */
    private Activity activity;
    /**
     * Incremented by onCompleted. The video stage loops until it reaches 2.
     */
    private int completions;

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        String s = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BellevioNativeVideoView view = new BellevioNativeVideoView(activity);
        activity.setContentView(view);
        view.setBellevioNativeVideoListener(new BellevioNativeVideoListener() {
            public void onPrepared() { System.out.println(at() + "listener: onPrepared"); }
            public void onCompleted() { completions++; System.out.println(at() + "listener: onCompleted"); }
            public void onFailed(ErrorCode errorCode) {
                System.out.println(at() + "listener: onFailed " + errorCode.name() + " (" + errorCode.getIntCode() + ")");
            }
        });

        System.out.println("== image ad");
        view.load(new BellevioNativeVideo("media1", 1,
                new BellevioNativeAdResponse(activity, s + "/nativead/image.png", "https://ads.bellevio.example/landing")));
        // The image ad's first child is read as an ImageView. Its drawable appears only after the
        // download completes, so step repeats until then.
        ImageView image = (ImageView) view.getChildAt(0);
        while (image.getDrawable() == null) step();
        System.out.println("view: " + image.getClass().getSimpleName() + " shows a "
                + ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() + "x"
                + ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() + " bitmap");
        // A tap is expected to start an activity, and opened reports the data URI of that intent.
        image.performClick();
        System.out.println("tap opens " + opened());

        System.out.println("== video ad");
        // MediaInfo(3000, 0) means a 3000 ms duration and no preparation delay, for any data
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        BellevioVideoAds.serverUrl = s;
        // Reset here so the timestamps count from the video request, not from the field's
        // initialiser.
        start = SystemClock.uptimeMillis();
        BellevioNativeVideoRequest.load("media1", 2, view);
        System.out.println(at() + "requested the video ad of media1, spot 2");
        String last = "";
        boolean tapped = false;
        while (completions < 2) {
            step();
            // Nothing to report until a NativeVideoView replaces the image as the first child.
            if (!(view.getChildAt(0) instanceof NativeVideoView)) continue;
            ViewGroup videoView = (ViewGroup) view.getChildAt(0);
            View lastChild = videoView.getChildAt(videoView.getChildCount() - 1);
            // Child 1 is read as the icon, and the last child, when it is a WebView, as the end
            // card. A line prints only when this pair changes.
            String now = "icon " + visibility(videoView.getChildAt(1))
                    + ", end card " + (lastChild instanceof WebView ? visibility(lastChild) : "none");
            if (now.equals(last)) continue;
            System.out.println(at() + "view: " + now);
            last = now;
            // Taps only once, the first time the icon is visible: first the video view, then the
            // icon, printing the URL each tap opens.
            if (!tapped && videoView.getChildAt(1).getVisibility() == View.VISIBLE) {
                tapped = true;
                videoView.performClick();
                System.out.println("tap on the video opens " + opened());
                videoView.getChildAt(1).performClick();
                System.out.println("tap on the icon opens " + opened());
            }
        }
        view.release();
        System.out.println("released: children " + view.getChildCount());

        System.out.println("== no video");
        // Loads null to show how the view handles having no video.
        view.load(null);

        // Real time, not looper time, so background threads can reach the server before the
        // request list is read.
        Thread.sleep(300);
        System.out.println("== requests the ad server received");
        // Strips the server's base URL so only paths and queries print.
        for (String request : server.requests) System.out.println(request.replace(s, ""));
        server.stop();
    }

    /** 10 ms of real time for the download threads, 100 ms of the main looper's clock. */
    private static void step() throws InterruptedException {
        Thread.sleep(10);
        // idleFor moves the looper clock forward, so delayed posts such as playback progress fire.
        // A plain idle would run only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Initial baseline only; run sets it again just before the video request.
     */
    private long start = SystemClock.uptimeMillis();

    private String at() {
        // Elapsed looper-clock time, padded to five characters: 1200 ms after start gives "[ 1200
        // ms] ".
        return String.format("[%5d ms] ", SystemClock.uptimeMillis() - start);
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
    }

    private String opened() {
        // Takes the oldest started intent not yet read, so each call matches the tap just before
        // it.
        return shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
    }
}
