/*
 * Tests NativeAdWorker_8999 by driving it as its host does and recording each listener call, in
 * order, as a string in events. The load helper wires a mediator holding the given ad details, a
 * 320×180 view holder and the recording listener. It then runs initWorker and preload and advances
 * the main looper 500 ms. The tests expect a detail keyed "8999" or "8001" with HTML to produce a
 * view and a "load 8999" event. They expect a "6000" detail, or an "8001" detail with blank HTML,
 * to produce no view and no event.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdWorker_8999Test {
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /** Sets the worker up as the host does, runs initWorker and preload, and waits out the 500 ms check. */
    private NativeAdWorker_8999 load(AdInfoDetail... details) {
        // The app context goes into the SDK singleton before the worker is built or started.
        AdfurikunSdk.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        NativeAdWorker_8999 worker = new NativeAdWorker_8999();
        worker.setMediator(new Mediator(new GetInfo(new AdInfo(Arrays.asList(details)))));
        worker.setViewHolder(new ViewHolder(320, 180));
        worker.setListener(new NativeAdWorker.Listener() {
            public void onLoadSuccess(AdfurikunMovieNativeAdInfo info) { events.add("load " + info.getAdnetworkKey()); }
            public void onMovieStart(String key) { events.add("start " + key); }
            public void onClick() { events.add("click"); }
            public void onMovieFailed(String key, AdfurikunMovieError e) { events.add("failed " + key + " " + e.getErrorType()); }
        });
        worker.initWorker();
        worker.preload();
        // Runs every main-looper task due within the next 500 ms, including delayed ones, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return worker;
    }

    @Test
    public void preloadReportsLoadSuccessAndPlayStartsTheMovie() {
        NativeAdWorker_8999 worker = load(new AdInfoDetail("8999", "<p>ad</p>"));
        assertEquals(Arrays.asList("load 8999"), events);
        worker.play();
        assertEquals(View.VISIBLE, worker.getView().getVisibility());
        // play reports the movie start only after the load, and it leaves the view visible.
        assertEquals(Arrays.asList("load 8999", "start 8999"), events);
    }

    @Test
    public void withoutAnEightKeyedDetailWithHtmlNoViewIsMadeAndNothingReported() {
        NativeAdWorker_8999 worker = load(new AdInfoDetail("6000", "<p>ad</p>"), new AdInfoDetail("8001", " "));
        assertNull(worker.getView());
        assertFalse(worker.isPrepared());
        assertEquals(0, events.size());
    }

    @Test
    public void aTapReportsAClickAndALoadErrorAMovieFailure() {
        WebView view = (WebView) load(new AdInfoDetail("8001", "<p>ad</p>")).getView();
        // A lone ACTION_UP at (0, 0), with zero down and event times, is enough for the worker to
        // report a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, so this simulates a page that failed to load
        // inside the worker's own WebViewClient.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "https://ad.example");
        // The load event names 8999 even though the detail was keyed "8001", while the failure
        // carries the detail's own key "8001".
        assertEquals(Arrays.asList("load 8999", "click", "failed 8001 PLAYER_ITEM_PLAY_FAILURE"), events);
    }
}
