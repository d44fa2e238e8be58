/*
 * Drives NativeAdWorker_8999 under Robolectric through its whole life. First the SDK singleton
 * gets the application context. Then the worker gets a Mediator wrapping ad info with two details,
 * a 320x180 ViewHolder and a listener that prints each notification. Calls follow a fixed order:
 * initWorker, preload, a 500 ms advance of the main looper, play, resize, pause, resume and
 * destroy. Prepared state, the rendered HTML, visibility and layout size are printed between them.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * Does the mediation host's part for the JS-tag worker: sets it up with ad info holding one
 * "8..." detail with HTML and one the worker's filter drops, then drives it through initWorker,
 * preload, play, resize, pause, resume and destroy, printing each notification it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class JSTagWorkerExample {
    @Test
    public void run() {
        // The singleton gets the application context before the worker is built or set up.
        AdfurikunSdk.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        NativeAdWorker_8999 worker = new NativeAdWorker_8999();
        // Two details with different keys: "8999" with an HTML page and "6000" with a fragment.
        worker.setMediator(new Mediator(new GetInfo(new AdInfo(Arrays.asList(
                new AdInfoDetail("8999", "<html><body><a href=\"https://ad.example\">JS tag ad</a></body></html>"),
                new AdInfoDetail("6000", "<p>another network's ad</p>"))))));
        worker.setViewHolder(new ViewHolder(320, 180));
        worker.setListener(new NativeAdWorker.Listener() {
            public void onLoadSuccess(AdfurikunMovieNativeAdInfo info) { System.out.println("  notified: load success, key " + info.getAdnetworkKey()); }
            public void onMovieStart(String key) { System.out.println("  notified: movie start, key " + key); }
            public void onClick() { System.out.println("  notified: click"); }
            public void onMovieFailed(String key, AdfurikunMovieError error) { System.out.println("  notified: movie failed, key " + key + ", " + error.getErrorType()); }
        });

        System.out.println("initWorker (details 8999 with HTML, 6000 dropped by the filter)");
        worker.initWorker();
        System.out.println("preload, then 500 ms on the main looper");
        worker.preload();
        // Advances the looper clock by 500 ms so delayed work posted by preload runs before the
        // view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View view = worker.getView();
        System.out.println("prepared: " + worker.isPrepared() + ", HTML rendered: "
                + shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data);
        System.out.println("play");
        worker.play();
        System.out.println("  view visible: " + (view.getVisibility() == View.VISIBLE));
        System.out.println("resize to 640x360");
        worker.resize(640, 360);
        // Reads the layout params, which resize is expected to set to 640x360.
        System.out.println("  view size: " + view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        System.out.println("pause");
        worker.pause();
        System.out.println("resume");
        worker.resume();
        System.out.println("destroy");
        worker.destroy();
        // Shows whether destroy cleared the prepared state.
        System.out.println("  prepared: " + worker.isPrepared());
    }
}
