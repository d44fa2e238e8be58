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
import android.widget.ImageView;

import adserver.AdServer;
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
    private static final String CLICK = "https://ads.bellevio.example/click";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads the video into a BellevioNativeVideoView filling an activity; the listener writes to reports. */
    private BellevioNativeVideoView show(BellevioNativeVideo video) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BellevioNativeVideoView view = new BellevioNativeVideoView(activity);
        activity.setContentView(view);
        view.setBellevioNativeVideoListener(new BellevioNativeVideoListener() {
            public void onPrepared() { reports.add("prepared"); }
            public void onCompleted() { reports.add("completed"); }
            public void onFailed(ErrorCode errorCode) { reports.add(errorCode.name()); }
        });
        view.load(video);
        return view;
    }

    /** Runs the main looper, 100 ms of its clock per step, until done. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private BellevioNativeVideo video(String path) throws Exception {
        String t = server.url() + "/t/";
        BellevioNativeVideo video = new BellevioNativeVideo("m", 1);
        video.setMedias(new BellevioNativeMedia[]{new BellevioNativeMedia(server.url() + path, 640, 360)});
        BellevioMediaEventList events = new BellevioMediaEventList();
        events.put(new BellevioMediaEvent("start", t + "start"));
        events.put(new BellevioMediaEvent("complete", t + "complete"));
        video.setMediaEvents(events);
        video.setErrorUrl(t + "error");
        video.setClickThroughUrl(CLICK);
        video.setClickTrackingUrls(new String[]{t + "click"});
        video.setRepeatWait(1);
        video.setEndcard(new Endcard(new JSONObject("{type:html,html:end}")));
        video.setReplaceImage(new ReplaceImage(new JSONObject("{type:html,html:replace}")));
        return video;
    }

    private List<String> requests() {
        List<String> requests = new ArrayList<>(server.requests);
        Collections.sort(requests);
        return requests;
    }

    @Test
    public void imageAdShowsAndItsTapOpensTheClickThrough() throws Exception {
        BellevioNativeVideoView view = show(new BellevioNativeVideo("m", 1,
                new BellevioNativeAdResponse(app, server.url() + "/nativead/image.png", CLICK)));
        ImageView image = (ImageView) view.getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        assertEquals(CLICK, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoAdPlaysInViewShowsEndcardAndFiresEachEventOnce() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BellevioNativeVideo video = video("/media/video.mp4");
        View videoView = show(video).getChildAt(0);
        waitFor(() -> video.getCurrentState() == BellevioNativeVideo.State.PLAYING);
        videoView.performClick();
        assertEquals(CLICK, shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(() -> video.getCurrentState() == BellevioNativeVideo.State.ENDCARD);
        assertEquals(View.VISIBLE, video.getEndcard().getView().getVisibility());
        // auto repeat plays again with the end card hidden, firing no event twice
        waitFor(() -> video.getCurrentState() == BellevioNativeVideo.State.PLAYING);
        assertEquals(View.GONE, video.getEndcard().getView().getVisibility());
        waitFor(() -> server.requests.size() >= 4);
        Thread.sleep(100);
        assertEquals("[GET /media/video.mp4 , GET /t/click , GET /t/complete , GET /t/start ]", requests().toString());
        assertEquals("[prepared, completed]", reports.toString());
    }

    @Test
    public void failuresReachTheListenerAndShowTheReplaceImage() throws Exception {
        show(null);
        assertEquals("[VIDEO_NOT_SPECIFIED]", reports.toString());
        BellevioNativeVideo video = video("/media/missing.mp4");
        show(video);
        waitFor(() -> reports.size() == 2 && server.requests.size() == 2);
        assertEquals("OPEN_STREAM_ERROR", reports.get(1));
        assertEquals("[GET /media/missing.mp4 , GET /t/error ]", requests().toString());
        assertEquals(View.VISIBLE, video.getReplaceImage().getView().getVisibility());
    }

    @Test
    public void inviewRulesPlayAndStopOnCrossings() {
        BellevioNativeVideo v = new BellevioNativeVideo("m", 1);
        v.setCurrentInviewRatio(0.3f);
        assertFalse(v.shouldInviewPlay());
        v.setCurrentInviewRatio(0.6f);
        assertTrue(v.shouldInviewPlay());
        v.setCurrentState(BellevioNativeVideo.State.PLAYING);
        assertFalse(v.shouldInviewPlay());
        v.setCurrentInviewRatio(0.55f);
        assertFalse(v.shouldInviewStop());
        v.setCurrentInviewRatio(0.4f);
        assertTrue(v.shouldInviewStop());
        v.setCurrentInviewRatio(0f);
        assertTrue(v.shouldInviewStop());
        v.setCurrentState(BellevioNativeVideo.State.PAUSED);
        assertFalse(v.shouldInviewStop());
        v.setOutviewRatio(0.2f);
        v.setCurrentInviewRatio(0.25f);
        assertTrue(v.shouldInviewPlay());
        v.setCurrentInviewRatio(1f);
        v.setCurrentInviewRatio(1f);
        assertFalse(v.shouldInviewPlay());
        v.resetPreviousInviewRatio();
        assertTrue(v.shouldInviewPlay());
        v.setAutoPlay(false);
        assertFalse(v.shouldInviewPlay());
    }

    @Test
    public void selectVideoTakesAreaByNetworkThenNearestAspect() {
        BellevioNativeMedia wide = new BellevioNativeMedia("w", 640, 360);
        BellevioNativeMedia tall = new BellevioNativeMedia("t", 360, 640);
        BellevioNativeMedia small = new BellevioNativeMedia("s", 320, 180);
        BellevioNativeVideo v = new BellevioNativeVideo("m", 1);
        v.setMedias(new BellevioNativeMedia[]{wide, tall, small});
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            assertSame(type == ConnectivityManager.TYPE_WIFI ? tall : small, v.selectVideo(app, Math.log(2)));
            assertSame(type == ConnectivityManager.TYPE_WIFI ? wide : small, v.selectVideo(app, Math.log(0.5)));
        }
    }

    @Test
    public void iconAndCardJsonErrorsThrow() throws Exception {
        String icon = "{program:p,width:9,height:9,xPosition:left,yPosition:top,resource:{type:image,src:s},clickThrough:c}";
        new Icon(new JSONObject(icon));
        for (String key : new String[]{"program", "width", "resource", "clickThrough"}) {
            JSONObject json = new JSONObject(icon);
            json.remove(key);
            assertThrows(JSONException.class, () -> new Icon(json));
        }
        assertThrows(JSONException.class, () -> new Icon(new JSONObject(icon.replace("image", "html"))));
        assertThrows(InstantiationException.class, () -> new Endcard(new JSONObject("{type:image,html:x}")));
        assertThrows(InstantiationException.class, () -> new ReplaceImage(new JSONObject("{type:html}")));
    }

    @Test
    public void mediaEventListHasFollowsItsSnapshotAndRemoveEvent() {
        BellevioMediaEventList list = new BellevioMediaEventList();
        list.put(new BellevioMediaEvent("start", "a"));
        assertFalse(list.has("start"));
        list.put(new BellevioMediaEvent("start", "b"));
        list.put(new BellevioMediaEvent("complete", "c"));
        list.updateBelongs();
        assertTrue(list.has("start"));
        assertEquals(2, list.get("start").size());
        list.removeEvent("start");
        assertFalse(list.has("start"));
        assertTrue(list.has("complete"));
        assertEquals(1, list.size());
    }
}
