package com.jalreza.interstitial;

import android.app.Activity;

import com.jalreza.common.Http;
import com.jalreza.common.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.FutureTask;

/**
 * The SDK's start: fetches a media's ad network config from the ad server and initializes the
 * adapters it names. BellevioInterstitial waits for that config before loading.
 */
public class BellevioVideoAds {
    /** The ad server's base URL, with no trailing slash. */
    public static String serverUrl = "https://ads.bellevio.example";
    static final String ADAPTER_PACKAGE = "com.jalreza.interstitial.mediationadapter.";

    /** Each media's config fetch; a failed fetch removes itself, so the next init tries again. */
    private static final HashMap<String, FutureTask<ArrayList<BellevioInterstitialConfig>>> fetches = new HashMap<>();

    /**
     * Fetches the config off the main thread, then runs the static init(Activity, ArrayList) of
     * each adapter class it names. Calling it again for the same media does nothing.
     */
    public static void init(final Activity activity, final String mediaId, int[] spotNos) {
        final String url = serverUrl + "/config/" + mediaId + ".json?spots="
                + Arrays.toString(spotNos).replaceAll("[\\[\\] ]", "");
        FutureTask<ArrayList<BellevioInterstitialConfig>> fetch = new FutureTask<>(() -> {
            try {
                ArrayList<BellevioInterstitialConfig> configs = parse(Http.getString(url));
                LinkedHashSet<String> classNames = new LinkedHashSet<>();
                for (BellevioInterstitialConfig config : configs) classNames.add(config.getClassName());
                for (String className : classNames) {
                    try {
                        Class.forName(ADAPTER_PACKAGE + className).getMethod("init", Activity.class, ArrayList.class)
                                .invoke(null, activity, configs);
                    } catch (Exception e) {
                        Log.e("Skipping the init of " + className + ": " + e);
                    }
                }
                return configs;
            } catch (Exception e) {
                Log.e(e);
                synchronized (fetches) {
                    fetches.remove(mediaId);
                }
                return null;
            }
        });
        synchronized (fetches) {
            if (fetches.containsKey(mediaId)) return;
            fetches.put(mediaId, fetch);
        }
        new Thread(fetch).start();
    }

    /**
     * Waits for the media's config; null when init was not called for it or the fetch failed.
     */
    static ArrayList<BellevioInterstitialConfig> getConfigs(String mediaId) {
        FutureTask<ArrayList<BellevioInterstitialConfig>> fetch;
        synchronized (fetches) {
            fetch = fetches.get(mediaId);
        }
        try {
            return fetch == null ? null : fetch.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The config at /config/MEDIA_ID.json is a JSON array of ad networks in waterfall order:
     * [{"className": "AdCorsa", "networkNo": 1,
     *   "spots": [{"spotNo": 1, "type": "instl", "params": {"appID": "...", "zoneID": "..."}}]}]
     * className names an adapter class in com.jalreza.interstitial.mediationadapter; each param
     * is a string.
     */
    private static ArrayList<BellevioInterstitialConfig> parse(String json) throws JSONException {
        ArrayList<BellevioInterstitialConfig> configs = new ArrayList<>();
        JSONArray networks = new JSONArray(json);
        for (int i = 0; i < networks.length(); i++) {
            JSONObject network = networks.getJSONObject(i);
            JSONArray spotList = network.getJSONArray("spots");
            ArrayList<BellevioInterstitialSpot> spots = new ArrayList<>();
            for (int j = 0; j < spotList.length(); j++) {
                JSONObject spot = spotList.getJSONObject(j);
                JSONObject params = spot.getJSONObject("params");
                BellevioInterstitialParam param = new BellevioInterstitialParam();
                for (Iterator<String> names = params.keys(); names.hasNext(); ) {
                    String name = names.next();
                    param.put(name, params.getString(name));
                }
                spots.add(new BellevioInterstitialSpot(spot.getInt("spotNo"), spot.getString("type"), param));
            }
            configs.add(new BellevioInterstitialConfig(network.getString("className"), network.getInt("networkNo"), spots));
        }
        return configs;
    }
}
