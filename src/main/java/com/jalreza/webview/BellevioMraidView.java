package com.jalreza.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.jalreza.interstitial.BellevioVideoAds;

/**
 * A banner: a WebView of the AdSize that loads the banner of its media and spot from the ad server
 * and reloads it every refresh interval while it is attached to a window.
 */
public class BellevioMraidView extends WebView {
    public enum AdSize {
        Size320x50(320, 50);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final AdSize adSize;
    private final long refreshMillis;
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            reload();
            postDelayed(this, refreshMillis);
        }
    };

    /** refreshInterval is in seconds. */
    public BellevioMraidView(Activity activity, String mediaId, int spotNo, AdSize adSize, long refreshInterval) {
        super(activity);
        this.adSize = adSize;
        this.refreshMillis = refreshInterval * 1000;
        getSettings().setJavaScriptEnabled(true);
        loadUrl(BellevioVideoAds.serverUrl + "/banner/" + mediaId + "/" + spotNo + ".html");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(reload, refreshMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(reload);
        super.onDetachedFromWindow();
    }
}
