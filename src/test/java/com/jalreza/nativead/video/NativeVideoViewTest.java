/*
 * Covers native video ads in two ways. BellevioNativeVideoView loads image and video ads from a
 * local AdServer, and its listener reports and tracking requests are checked. Separately, the pure
 * rules are tested: BellevioNativeVideo's in-view play and stop and its media choice, the JSON
 * parsing of Icon, Endcard and ReplaceImage, and BellevioMediaEventList. The view tests build each
 * view in a new activity and record listener calls in reports. They compare server.requests
 * sorted, so the check does not depend on the order in which tracking requests arrive. waitFor
 * moves the looper clock 100 ms per step, so playback and delayed tasks advance.
 */
package com.jalreza.nativead.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adserver.AdServer;
import com.jalreza.interstitial.BellevioVideoAds;
import com.jalreza.nativead.BellevioNativeAdResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoViewTest {
    /**
     * Passed as the click-through of an image ad and compared only with the data of the started
     * activity.
     */
    private static final String CLICK = "https://ads.bellevio.example/click";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        BellevioVideoAds.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A BellevioNativeVideoView filling an activity; its listener writes to reports. */
    private BellevioNativeVideoView view() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BellevioNativeVideoView view = new BellevioNativeVideoView(activity);
        // The view is set as the content, so it is attached to a window before any ad loads into
        // it.
        activity.setContentView(view);
        view.setBellevioNativeVideoListener(new BellevioNativeVideoListener() {
            public void onPrepared() { reports.add("prepared"); }
            public void onCompleted() { reports.add("completed"); }
            public void onFailed(ErrorCode errorCode) { reports.add(errorCode.name()); }
        });
        return view;
    }

    /** Runs the main looper, 100 ms of its clock per step, until done. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 steps: about 3 s of real time and 30 s of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails the test if the condition never held within the steps.
        assertTrue(done.getAsBoolean());
    }

    private List<String> requests() {
        // The copy keeps the server's own list in arrival order. Each entry reads like "GET /path
        // " with a trailing space.
        List<String> requests = new ArrayList<>(server.requests);
        Collections.sort(requests);
        return requests;
    }

    @Test
    public void imageAdShowsAndItsTapOpensTheClickThrough() throws Exception {
        BellevioNativeVideoView view = view();
        // An image ad built from a response with the image URL and CLICK; its ImageView is the
        // view's first child.
        view.load(new BellevioNativeVideo("m", 1, new BellevioNativeAdResponse(app, server.url() + "/nativead/image.png", CLICK)));
        ImageView image = (ImageView) view.getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        // Tapping the image starts an activity whose data is CLICK.
        image.performClick();
        assertEquals(CLICK, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void requestedVideoAdPlaysInViewShowsEndcardAndFiresEachTrackingOnce() throws Exception {
        // Every media source reports a duration of 1000 ms and no preparation delay, so a playback
        // ends within a few waitFor steps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BellevioNativeVideoView view = view();
        // Fetches "/nativead/media1/2.json" from the server and plays the video it names in the
        // view.
        BellevioNativeVideoRequest.load("media1", 2, view);
        // The start tracking request shows that playback has begun.
        waitFor(() -> requests().contains("GET /track/start "));
        ViewGroup videoView = (ViewGroup) view.getChildAt(0);
        videoView.performClick();
        // The video's click-through comes from the ad JSON, not from CLICK, and tapping also fires
        // "/track/click".
        assertEquals("https://ads.bellevio.example/product", shadowOf(app).getNextStartedActivity().getDataString());
        // The two reports are "prepared" and "completed".
        waitFor(() -> reports.size() == 2);
        // The end card is the video view's last child.
        View endcard = videoView.getChildAt(videoView.getChildCount() - 1);
        assertEquals(View.VISIBLE, endcard.getVisibility());
        // auto repeat plays again with the end card hidden, firing no tracking twice
        waitFor(() -> endcard.getVisibility() == View.GONE && server.requests.size() >= 10);
        // Waits a little more so that a repeated tracking request from the replay would reach the
        // list before it is compared.
        Thread.sleep(100);
        // Ten sorted requests, each once: the ad JSON, the video, the image, and seven tracking
        // events.
        assertEquals("[GET /media/video.mp4 , GET /nativead/image.png , GET /nativead/media1/2.json , GET /track/click , "
                + "GET /track/complete , GET /track/firstQuartile , GET /track/icon-view , GET /track/midpoint , "
                + "GET /track/start , GET /track/thirdQuartile ]", requests().toString());
        assertEquals("[prepared, completed]", reports.toString());
    }

    @Test
    public void failuresReachTheListenerAndShowTheReplaceImage() throws Exception {
        // Spot 9's JSON names no video, so the listener gets VIDEO_NOT_SPECIFIED.
        BellevioNativeVideoRequest.load("media1", 9, view());
        waitFor(() -> reports.size() == 1);
        // A video with no medias set fails the same way without any request.
        view().load(new BellevioNativeVideo("m", 1));
        waitFor(() -> reports.size() == 2);
        assertEquals("[VIDEO_NOT_SPECIFIED, VIDEO_NOT_SPECIFIED]", reports.toString());
        BellevioNativeVideo video = new BellevioNativeVideo("m", 1);
        // The only media points at a file the server lacks, and errorUrl and an html replace image
        // are set.
        video.setMedias(new BellevioNativeMedia[]{new BellevioNativeMedia(server.url() + "/media/missing.mp4", 640, 360)});
        video.setErrorUrl(server.url() + "/t/error");
        video.setReplaceImage(new ReplaceImage(new JSONObject("{type:html,html:replace}")));
        view().load(video);
        // Waits for both the third report and the third request, because the error URL is fetched
        // after the failure is reported.
        waitFor(() -> reports.size() == 3 && server.requests.size() == 3);
        assertEquals("OPEN_STREAM_ERROR", reports.get(2));
        // Each URL is fetched once: the failed media, then the error URL.
        assertEquals("[GET /media/missing.mp4 , GET /nativead/media1/9.json , GET /t/error ]", requests().toString());
        // After the failure, the replace image's view is shown.
        assertEquals(View.VISIBLE, video.getReplaceImage().getView().getVisibility());
    }

    @Test
    public void inviewRulesPlayAndStopOnCrossings() {
        BellevioNativeVideo v = new BellevioNativeVideo("m", 1);
        v.setCurrentInviewRatio(0.3f);
        // Ratio 0.3 does not start play from the initial state, but 0.6 does.
        assertFalse(v.shouldInviewPlay());
        v.setCurrentInviewRatio(0.6f);
        assertTrue(v.shouldInviewPlay());
        v.setCurrentState(BellevioNativeVideo.State.PLAYING);
        // A video already PLAYING is never told to play again.
        assertFalse(v.shouldInviewPlay());
        v.setCurrentInviewRatio(0.55f);
        assertFalse(v.shouldInviewStop());
        v.setCurrentInviewRatio(0.4f);
        // While playing, 0.55 keeps it going, while 0.4 and 0 stop it.
        assertTrue(v.shouldInviewStop());
        v.setCurrentInviewRatio(0f);
        assertTrue(v.shouldInviewStop());
        v.setCurrentState(BellevioNativeVideo.State.PAUSED);
        // A PAUSED video is not told to stop.
        assertFalse(v.shouldInviewStop());
        v.setOutviewRatio(0.2f);
        v.setCurrentInviewRatio(0.25f);
        // With the outview ratio at 0.2 and state PAUSED, a rise from 0 to 0.25 plays.
        assertTrue(v.shouldInviewPlay());
        v.setCurrentInviewRatio(1f);
        v.setCurrentInviewRatio(1f);
        // The same ratio twice gives no play, so play is decided against the previous ratio.
        // Resetting that previous ratio makes 1 play again.
        assertFalse(v.shouldInviewPlay());
        v.resetPreviousInviewRatio();
        assertTrue(v.shouldInviewPlay());
        // With auto play off, shouldInviewPlay is false even where it was true just before.
        v.setAutoPlay(false);
        assertFalse(v.shouldInviewPlay());
    }

    @Test
    public void selectVideoTakesAreaByNetworkThenNearestAspect() {
        BellevioNativeMedia wide = new BellevioNativeMedia("w", 640, 360);
        BellevioNativeMedia tall = new BellevioNativeMedia("t", 360, 640);
        // small has a quarter of the area of the other two, and tall and wide differ only in
        // orientation.
        BellevioNativeMedia small = new BellevioNativeMedia("s", 320, 180);
        BellevioNativeVideo v = new BellevioNativeVideo("m", 1);
        v.setMedias(new BellevioNativeMedia[]{wide, tall, small});
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Sets the active network first to Wi-Fi and then to mobile for the same three medias.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            // On mobile, small wins for both aspects, so area is chosen by network type before
            // aspect. On Wi-Fi, log 2 (about 0.69) gives tall, whose log(640/360) is about 0.58,
            // and log 0.5 gives wide.
            assertSame(type == ConnectivityManager.TYPE_WIFI ? tall : small, v.selectVideo(app, Math.log(2)));
            assertSame(type == ConnectivityManager.TYPE_WIFI ? wide : small, v.selectVideo(app, Math.log(0.5)));
        }
    }

    @Test
    public void iconAndCardJsonErrorsThrow() throws Exception {
        // The keys are unquoted, which org.json's parser accepts. With every key present, the Icon
        // builds.
        String icon = "{program:p,width:9,height:9,xPosition:left,yPosition:top,resource:{type:image,src:s},clickThrough:c}";
        new Icon(new JSONObject(icon));
        for (String key : new String[]{"program", "width", "resource", "clickThrough"}) {
            JSONObject json = new JSONObject(icon);
            json.remove(key);
            // Removing any of these four keys makes the constructor throw JSONException.
            assertThrows(JSONException.class, () -> new Icon(json));
        }
        // This replace changes only the resource type, to html, and that is rejected too.
        assertThrows(JSONException.class, () -> new Icon(new JSONObject(icon.replace("image", "html"))));
        // An image end card given only an html field, and an html replace image with no html,
        // throw InstantiationException instead.
        assertThrows(InstantiationException.class, () -> new Endcard(new JSONObject("{type:image,html:x}")));
        assertThrows(InstantiationException.class, () -> new ReplaceImage(new JSONObject("{type:html}")));
    }

    @Test
    public void mediaEventListHasFollowsItsSnapshotAndRemoveEvent() {
        BellevioMediaEventList list = new BellevioMediaEventList();
        list.put(new BellevioMediaEvent("start", "a"));
        // has reads what updateBelongs last recorded, so an event that was only put is not seen
        // yet.
        assertFalse(list.has("start"));
        list.put(new BellevioMediaEvent("start", "b"));
        list.put(new BellevioMediaEvent("complete", "c"));
        list.updateBelongs();
        assertTrue(list.has("start"));
        // get returns both "start" events put under that name.
        assertEquals(2, list.get("start").size());
        list.removeEvent("start");
        assertFalse(list.has("start"));
        assertTrue(list.has("complete"));
        // removeEvent drops every "start" event, leaving only the "complete" one.
        assertEquals(1, list.size());
    }
}
