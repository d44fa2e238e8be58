package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;

import com.jalreza.common.Log;
import com.jalreza.interstitial.BellevioInterstitialConfig;
import com.jalreza.interstitial.BellevioInterstitialListener;
import com.jalreza.interstitial.BellevioInterstitialSpot;
import com.jalreza.videoreward.BellevioVideoRewardResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base of the ad network adapters. BellevioInterstitial creates one per attempt, hands it the
 * activity, its network's config and spot through setUp, and gets every callback through the
 * listener given there.
 */
public abstract class AdapterBase {
    protected Activity activity;
    private BellevioInterstitialConfig config;
    private BellevioInterstitialSpot spot;
    private BellevioInterstitialListener listener;

    /**
     * Returns false when the adapter's getAllowedTypes() lacks the spot's type.
     */
    public boolean setUp(Activity activity, BellevioInterstitialConfig config, BellevioInterstitialSpot spot,
                         BellevioInterstitialListener listener) {
        this.activity = activity;
        this.config = config;
        this.spot = spot;
        this.listener = listener;
        return Arrays.asList(getAllowedTypes()).contains(spot.getType());
    }

    public abstract void fetch(int spot_no);

    public abstract boolean show(int spot_no);

    public abstract void pause();

    public abstract void resume(Activity activity);

    public abstract void destroy();

    protected abstract String getSdkKey();

    protected abstract String[] getAllowedTypes();

    /**
     * A URL whose first two %d take the spot and network numbers and whose name=%s pairs take the
     * spot parameters of those names.
     */
    protected abstract String getRewardedVideoCallbackUrl();

    protected String getType() {
        return spot.getType();
    }

    protected Map<String, String> getParameters() {
        return spot.getParam();
    }

    protected void onLoad(int spot_no) {
        listener.onLoad(spot_no);
    }

    protected void onFailed(int spot_no) {
        listener.onFailed(spot_no);
    }

    protected void onStart() {
        listener.onStart(spot.getSpot());
    }

    protected void onStartFailed(int spot_no) {
        listener.onStartFailed(spot_no);
    }

    protected void onFinished(BellevioVideoRewardResult result) {
        listener.onFinished(spot.getSpot());
    }

    protected void onClose() {
        listener.onClose(spot.getSpot());
    }

    protected void onReward() {
        Log.d("Rewarded on spot " + spot.getSpot());
    }

    protected void onRewardCanceled() {
        Log.d("Reward canceled on spot " + spot.getSpot());
    }

    /**
     * The configs of that class name that have a spot of an allowed type.
     */
    protected static ArrayList<BellevioInterstitialConfig> getAvailableConfigs(
            ArrayList<BellevioInterstitialConfig> configs, String name, String[] allowedTypes) {
        ArrayList<BellevioInterstitialConfig> available = new ArrayList<>();
        for (BellevioInterstitialConfig config : configs) {
            if (!config.getClassName().equals(name)) continue;
            for (BellevioInterstitialSpot spot : config.getSpots()) {
                if (Arrays.asList(allowedTypes).contains(spot.getType())) {
                    available.add(config);
                    break;
                }
            }
        }
        return available;
    }

    /**
     * A thread that GETs getRewardedVideoCallbackUrl() filled in, each name=%s with the URL-encoded
     * spot parameter of that name (empty where absent); the answer is only logged.
     */
    protected Thread getRewardCallbackThread() {
        final String template = getRewardedVideoCallbackUrl();
        final ArrayList<Object> args = new ArrayList<>(Arrays.asList(spot.getSpot(), config.getNetworkNo()));
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Matcher names = Pattern.compile("(\\w+)=%s").matcher(template);
                    while (names.find()) {
                        String value = getParameters().get(names.group(1));
                        args.add(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            String.format(Locale.US, template, args.toArray())).openConnection();
                    Log.d("Reward callback answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        });
    }
}
