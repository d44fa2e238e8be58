package com.jalreza.interstitial;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.jalreza.common.Log;
import com.jalreza.interstitial.mediationadapter.AdapterBase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An interstitial or rewarded ad for one spot of a media. load tries the adapters configured for
 * the spot in the config's order until one loads; show shows that one. Every listener call is made
 * on the main thread.
 */
public class BellevioInterstitial {
    private final Activity activity;
    private final String mediaId;
    private final int spotNo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BellevioInterstitialListener listener;
    private BellevioInterstitialClickListener clickListener;
    private Location location;

    // The latest load, changed on the main thread only: the configs not yet tried, the adapter
    // being tried or loaded, whether the load has reported, and whether an ad is ready to show.
    private Iterator<BellevioInterstitialConfig> untried;
    private volatile AdapterBase adapter;
    private boolean reported;
    private volatile boolean ready;

    public BellevioInterstitial(Activity activity, String mediaId, int spotNo) {
        this.activity = activity;
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    public void setBellevioInterstitialListener(BellevioInterstitialListener listener) {
        this.listener = listener;
    }

    public void setBellevioInterstitialClickListener(BellevioInterstitialClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Waits for the media's config off the main thread, then reports onLoad or onFailed once.
     */
    public void load() {
        new Thread(() -> {
            final ArrayList<BellevioInterstitialConfig> configs = BellevioVideoAds.getConfigs(mediaId);
            handler.post(() -> {
                untried = (configs == null ? new ArrayList<BellevioInterstitialConfig>() : configs).iterator();
                adapter = null;
                reported = false;
                ready = false;
                tryNext();
            });
        }).start();
    }

    private void tryNext() {
        while (untried.hasNext()) {
            BellevioInterstitialConfig config = untried.next();
            for (BellevioInterstitialSpot spot : config.getSpots()) {
                if (spot.getSpot() != spotNo) continue;
                try {
                    AdapterBase next = (AdapterBase) Class.forName(BellevioVideoAds.ADAPTER_PACKAGE + config.getClassName())
                            .getDeclaredConstructor().newInstance();
                    if (next.setUp(activity, config, spot, new AdapterListener(next))) {
                        adapter = next;
                        next.fetch(spotNo);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Skipping " + config.getClassName() + ": " + e);
                }
            }
        }
        reported = true;
        listener.onFailed(spotNo);
    }

    public boolean canShow() {
        return ready;
    }

    /**
     * Shows the loaded ad on the main thread; load again before the next show.
     */
    public void show() {
        ready = false;
        final AdapterBase shown = adapter;
        handler.post(() -> shown.show(spotNo));
    }

    public void pause() {
        if (adapter != null) adapter.pause();
    }

    public void resume() {
        if (adapter != null) adapter.resume(activity);
    }

    public void destroy() {
        if (adapter != null) adapter.destroy();
    }

    /**
     * One adapter's callbacks. Load results count only from the adapter being tried, once per
     * load; the others pass on to the app's listener.
     */
    private class AdapterListener implements BellevioInterstitialListener {
        private final AdapterBase from;

        AdapterListener(AdapterBase from) {
            this.from = from;
        }

        public void onLoad(final int spotNo) {
            handler.post(() -> {
                if (from != adapter || reported) return;
                reported = true;
                ready = true;
                listener.onLoad(spotNo);
            });
        }

        public void onFailed(int spotNo) {
            handler.post(() -> {
                if (from == adapter && !reported) tryNext();
            });
        }

        public void onStart(int spotNo) {
            handler.post(() -> listener.onStart(spotNo));
        }

        public void onStartFailed(int spotNo) {
            handler.post(() -> listener.onStartFailed(spotNo));
        }

        public void onFinished(int spotNo) {
            handler.post(() -> listener.onFinished(spotNo));
        }

        public void onClose(int spotNo) {
            handler.post(() -> listener.onClose(spotNo));
        }
    }
}
