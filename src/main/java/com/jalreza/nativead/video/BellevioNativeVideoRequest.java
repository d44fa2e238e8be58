package com.jalreza.nativead.video;

import android.os.Handler;
import android.os.Looper;

import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.interstitial.BellevioVideoAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The video ad request: fetches a spot's native video ad from the ad server and loads it into a
 * BellevioNativeVideoView.
 */
public class BellevioNativeVideoRequest {
    /**
     * GETs /nativead/MEDIA_ID/SPOT_NO.json off the main thread, then hands the video to the view's
     * load() on the main thread; null when it cannot be fetched or read, which load() reports as
     * VIDEO_NOT_SPECIFIED.
     */
    public static void load(final String mediaId, final int spotNo, final BellevioNativeVideoView view) {
        final String url = BellevioVideoAds.serverUrl + "/nativead/" + mediaId + "/" + spotNo + ".json";
        new Thread(new Runnable() {
            @Override
            public void run() {
                BellevioNativeVideo video = null;
                try {
                    video = parse(mediaId, spotNo, new JSONObject(Http.getString(url)));
                } catch (Exception e) {
                    Log.e(e);
                }
                final BellevioNativeVideo loaded = video;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.load(loaded);
                    }
                });
            }
        }).start();
    }

    /**
     * The ad is a JSON object; each key is optional and an absent one keeps the video's default:
     * {"medias": [{"url": "...", "width": 640, "height": 360}],
     *  "icons": [an Icon's JSON],
     *  "mediaEvents": [{"name": "start", "url": "..."}],
     *  "clickThroughUrl": "...", "clickTrackingUrls": ["..."], "errorUrl": "...",
     *  "endcard": {"type": "html", "html": "..."}, "replaceImage": {"type": "html", "html": "..."},
     *  "soundSetting": false, "volumeRatio": 1.0, "autoRepeat": true, "repeatWait": 5,
     *  "autoPlay": true, "inviewRatio": 0.5, "outviewRatio": 0.0}
     * A card that cannot be built is left out.
     */
    private static BellevioNativeVideo parse(String mediaId, int spotNo, JSONObject ad) throws JSONException {
        BellevioNativeVideo video = new BellevioNativeVideo(mediaId, spotNo);
        if (ad.has("medias")) {
            JSONArray list = ad.getJSONArray("medias");
            BellevioNativeMedia[] medias = new BellevioNativeMedia[list.length()];
            for (int i = 0; i < medias.length; i++) {
                JSONObject media = list.getJSONObject(i);
                medias[i] = new BellevioNativeMedia(media.getString("url"), media.getInt("width"), media.getInt("height"));
            }
            video.setMedias(medias);
        }
        if (ad.has("icons")) {
            JSONArray list = ad.getJSONArray("icons");
            ArrayList<Icon> icons = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                icons.add(new Icon(list.getJSONObject(i)));
            }
            video.setIcons(icons);
        }
        if (ad.has("mediaEvents")) {
            JSONArray list = ad.getJSONArray("mediaEvents");
            BellevioMediaEventList events = new BellevioMediaEventList();
            for (int i = 0; i < list.length(); i++) {
                JSONObject event = list.getJSONObject(i);
                events.put(new BellevioMediaEvent(event.getString("name"), event.getString("url")));
            }
            video.setMediaEvents(events);
        }
        if (ad.has("clickThroughUrl")) video.setClickThroughUrl(ad.getString("clickThroughUrl"));
        if (ad.has("clickTrackingUrls")) {
            JSONArray list = ad.getJSONArray("clickTrackingUrls");
            String[] urls = new String[list.length()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = list.getString(i);
            }
            video.setClickTrackingUrls(urls);
        }
        if (ad.has("errorUrl")) video.setErrorUrl(ad.getString("errorUrl"));
        try {
            if (ad.has("endcard")) video.setEndcard(new Endcard(ad.getJSONObject("endcard")));
        } catch (InstantiationException e) {
            Log.e(e);
        }
        try {
            if (ad.has("replaceImage")) video.setReplaceImage(new ReplaceImage(ad.getJSONObject("replaceImage")));
        } catch (InstantiationException e) {
            Log.e(e);
        }
        if (ad.has("soundSetting")) video.setSoundSetting(ad.getBoolean("soundSetting"));
        if (ad.has("volumeRatio")) video.setVolumeRatio((float) ad.getDouble("volumeRatio"));
        if (ad.has("autoRepeat")) video.setAutoRepeat(ad.getBoolean("autoRepeat"));
        if (ad.has("repeatWait")) video.setRepeatWait(ad.getInt("repeatWait"));
        if (ad.has("autoPlay")) video.setAutoPlay(ad.getBoolean("autoPlay"));
        if (ad.has("inviewRatio")) video.setInviewRatio((float) ad.getDouble("inviewRatio"));
        if (ad.has("outviewRatio")) video.setOutviewRatio((float) ad.getDouble("outviewRatio"));
        return video;
    }
}
