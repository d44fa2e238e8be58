/*
 * Holds the settings and playback state of one native video ad and decides, from successive
 * in-view ratios, whether playback should start or stop. A caller passes each new visibility ratio
 * to setCurrentInviewRatio, which moves the old value into previousInviewRatio. The caller then
 * asks shouldInviewPlay or shouldInviewStop, which compare that pair against the inviewRatio and
 * outviewRatio thresholds and the current State. selectVideo picks one of several media renditions
 * by network type and aspect ratio and keeps it for getMedia. A non-empty fallback image makes
 * isVideoAd false, and createImageView builds a clickable view from that image.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.jalreza.common.Log;
import com.jalreza.common.Network;
import com.jalreza.common.StringUtil;
import com.jalreza.nativead.BellevioNativeAdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A Model of media in native video ad format.
 *
 */
public class BellevioNativeVideo {
    enum State {
        INIT, IDLE, PREPARING, PREPARED, PLAYING, PAUSED, REPLACEIMAGE, ENDCARD;
    }

    private MediaPlayer mediaPlayer;
    // 0 ~ 1
    private float currentInviewRatio = 0.0f;
    /**
     * The value currentInviewRatio had before the latest accepted update; comparing the two tells
     * the play and stop checks which way visibility moved.
     */
    private float previousInviewRatio = 0.0f;
    /**
     * Threshold that triggers play when the ratio rises across it and stop when it falls across
     * it; setInviewRatio keeps it within 0 to 1.
     */
    private float inviewRatio = 0.5f;
    /**
     * Second threshold, checked like inviewRatio except that on the way up the previous ratio must
     * be strictly below it; at the default 0 that never holds, because accepted ratios are never
     * negative.
     */
    private float outviewRatio = 0.0f;
    private State currentState = State.INIT;

    private ArrayList<Icon> icons = new ArrayList<>();

    private int spotNo = 0;
    private String mediaId = null; //medis案件ID
    private BellevioNativeMedia media;

    private Endcard endcard;
    private ReplaceImage replaceImage;

    private BellevioNativeMedia[] medias;

    private String[] clickTrackingUrls;
    private String clickThroughUrl;

    private String mediaFile; // path of cache file.

    private String altImage; // メディア動画が取得できなかった際の画像差し替え先URL

    private int duration;

    private BellevioMediaEventList mediaEvents;

    private String errorUrl;

    private boolean isAutoRepeat = true;
    private int repeatWait = 5;

    private boolean soundSetting = false; //音声設定
    private float volumeRatio = 1.0f; //音声デフォルト設定

    private boolean autoPlay = true;

    /**
     * Takes altImage from the response's image, so a non-empty image makes this an image ad, and
     * the same response receives the fallback image's clicks.
     */
    public BellevioNativeVideo(String mediaId, int spotNo, BellevioNativeAdResponse nativeAdResponse) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
        this.nativeAdResponse = nativeAdResponse;
        this.altImage = nativeAdResponse.getImage();
    }

    BellevioNativeVideo(String mediaId, int spotNo) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    /**
     * Returns true only when autoplay is on, the state is not PLAYING, and the ratio has risen to
     * full view or across a threshold. With inviewRatio 0.5, going from 0.3 to 0.6 plays, but
     * going from 0.6 to 0.8 does not, because 0.5 was already passed.
     */
    boolean shouldInviewPlay () {
        if (!this.autoPlay) {
            return false;
        }

        switch (this.currentState) {
            case PLAYING:
                return false;
            default:
                if (this.previousInviewRatio < this.currentInviewRatio) {
                    if (this.currentInviewRatio >= 1) {
                        return true;
                    }

                    if (this.previousInviewRatio <= inviewRatio
                            && inviewRatio <= this.currentInviewRatio) {
                        return true;
                    }

                    if (this.previousInviewRatio < outviewRatio
                            && outviewRatio <= this.currentInviewRatio) {
                        return true;
                    }
                }
        }

        return false;
    }

    /**
     * Mirrors shouldInviewPlay for a falling ratio and applies only while PLAYING; an unchanged or
     * rising ratio returns false at once. A drop from 0.7 to 0.4 with inviewRatio 0.5 stops, and
     * so does any drop to 0.
     */
    boolean shouldInviewStop () {
        if (this.currentInviewRatio >= this.previousInviewRatio) {
            return false;
        }

        if (!autoPlay) {
            return false;
        }

        switch (this.currentState) {
            case PLAYING:
                break;
            default:
                return false;
        }

        if (this.currentInviewRatio <= 0) {
            return true;
        }

        if (this.previousInviewRatio >= inviewRatio
                && inviewRatio >= this.currentInviewRatio) {
            return true;
        }

        if (this.previousInviewRatio >= outviewRatio
                && outviewRatio >= this.currentInviewRatio) {
            return true;
        }

        return false;
    }

    /**
     * Values outside 0 to 1 are dropped without shifting, so previousInviewRatio stays paired with
     * the last accepted value.
     */
    void setCurrentInviewRatio (float currentInviewRatio) {
        if (currentInviewRatio >= 0 && currentInviewRatio <= 1) {
            this.previousInviewRatio = this.currentInviewRatio;
            this.currentInviewRatio = currentInviewRatio;
        }
    }

    /**
     * With the previous ratio at 0, the next check treats the view as coming from fully hidden, so
     * a current ratio at or above inviewRatio counts as a rising crossing.
     */
    void resetPreviousInviewRatio () {
        this.previousInviewRatio = 0;
    }

    float getCurrentInviewRatio () {
        return this.currentInviewRatio;
    }

    MediaPlayer getMediaPlayer () {
        return this.mediaPlayer;
    }

    /**
     * Passing null releases the held player before the reference is dropped.
     */
    void setMediaPlayer (MediaPlayer mediaPlayer) {
        if (mediaPlayer == null && this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = mediaPlayer;
    }

    State getCurrentState () {
        return this.currentState;
    }

    void setCurrentState (State currentState) {
        this.currentState = currentState;
    }

    String getErrorUrl () {
        return this.errorUrl;
    }

    void setErrorUrl (String errorUrl) {
        this.errorUrl = errorUrl;
    }

    int getDuration () {
        return this.duration;
    }

    /**
     * Negative durations are ignored and the last value is kept.
     */
    void setDuration (int duration) {
        if (duration >= 0) {
            this.duration = duration;
        }
    }

    BellevioMediaEventList getMediaEvents () {
        return this.mediaEvents;
    }

    /**
     * mediaEvents must not be null, because its name index is rebuilt here at once so that has()
     * matches the events passed in.
     */
    void setMediaEvents (BellevioMediaEventList mediaEvents) {
        this.mediaEvents = mediaEvents;
        this.mediaEvents.updateBelongs();
    }

    String[] getClickTrackingUrls () {
        return this.clickTrackingUrls;
    }

    void setClickTrackingUrls (String[] clickTrackingUrls) {
        this.clickTrackingUrls = clickTrackingUrls;
    }

    String getClickThroughUrl () {
        return this.clickThroughUrl;
    }

    void setClickThroughUrl (String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    Endcard getEndcard () {
        return this.endcard;
    }

    void setEndcard (Endcard endcard) {
        this.endcard = endcard;
    }

    ReplaceImage getReplaceImage () {
        return this.replaceImage;
    }

    void setReplaceImage (ReplaceImage replaceImage) {
        this.replaceImage = replaceImage;
    }

    boolean isAutoRepeat () {
        return this.isAutoRepeat;
    }

    void setAutoRepeat (boolean isAutoRepeat) {
        this.isAutoRepeat = isAutoRepeat;
    }

    int getRepeatWait () {
        return this.repeatWait;
    }

    /**
     * Negative waits are ignored and the last value is kept.
     */
    void setRepeatWait (int repeatWait) {
        if (repeatWait >= 0) {
            this.repeatWait = repeatWait;
        }
    }

    boolean isSoundSetting () {
        return this.soundSetting;
    }

    void setSoundSetting (boolean soundSetting) {
        this.soundSetting = soundSetting;
    }

    float getVolumeRatio () {
        return this.volumeRatio;
    }

    /**
     * Out-of-range values are logged and ignored, leaving the current ratio (1.0 unless set
     * earlier).
     */
    void setVolumeRatio (float volumeRatio) {
        if (volumeRatio >= 0 && volumeRatio <= 1) {
            this.volumeRatio = volumeRatio;
        } else {
            Log.e("volumeRatio is invalid : " + volumeRatio + ". using default value.");
        }
    }

    boolean isAutoPlay () {
        return this.autoPlay;
    }

    void setAutoPlay (boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Values outside 0 to 1 are ignored without logging.
     */
    void setInviewRatio (float inviewRatio) {
        if (inviewRatio > 1 || inviewRatio < 0) {
            return;
        }
        this.inviewRatio = inviewRatio;
    }

    void setOutviewRatio (float outviewRatio) {
        if (outviewRatio > 1 || outviewRatio < 0) {
            return;
        }
        this.outviewRatio = outviewRatio;
    }

    BellevioNativeMedia[] getMedias () {
        return this.medias;
    }

    void setMedias (BellevioNativeMedia[] medias) {
        this.medias = medias;
    }

    ArrayList<Icon> getIcons () {
        return this.icons;
    }

    void setIcons (ArrayList<Icon> icons) {
        this.icons = icons;
    }

    int getSpotNo () {
        return spotNo;
    }

    String getMediaId () {
        return mediaId;
    }

    String getMediaFile () {
        return mediaFile;
    }

    void setMediaFile (String filePath) {
        mediaFile = filePath;
    }

    /**
     * Set only by the public constructor, so it may be null; the click listener below checks for
     * this.
     */
    private BellevioNativeAdResponse nativeAdResponse;

    /**
     * Returns null when there is no fallback image, which is the video-ad case. Otherwise it
     * returns a view that loads altImage and reports each click through nativeAdResponse.
     */
    ImageViewAsync createImageView(Context context) {
        if (StringUtil.isEmpty(altImage)) {
            return null;
        }

        ImageViewAsync imageViewAsync = new ImageViewAsync(context, altImage);
        imageViewAsync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nativeAdResponse != null) nativeAdResponse.click();
            }
        });

        return imageViewAsync;
    }

    public boolean isVideoAd () {
        return StringUtil.isEmpty(altImage);
    }

    /**
     * medias must be set. A single rendition is used as is and an empty array yields null. Several
     * renditions are grouped by pixel area; wifi keeps the largest-area group and any other
     * network the smallest. Within that group the rendition whose log(height/width) is nearest to
     * displaySize wins, both scaled by 10^7, so displaySize is compared on that log scale. For
     * example, 720 over 1280 gives 0.5625, whose log of about -0.575 becomes the key -5753641. The
     * choice is stored for getMedia.
     */
    BellevioNativeMedia selectVideo(Context context, double displaySize) {
        BellevioNativeMedia media = null;

        if (medias.length == 1) {
            media = medias[0];

        }
        // 表示パターン判断
        else if (this.medias.length > 1) {
            // Collects every index under its area, so renditions of equal size stay together.
            Size size = new Size();
            for (int i = 0; i < this.medias.length; i++) {
                // area
                size.put(this.medias[i].getWidth() * this.medias[i].getHeight(), i);
            }

            ArrayList<Integer> condition;

            // Any network name other than wifi, including an unknown one, takes the smallest
            // group.
            if (
                Network.getNetworkEnvName(context).equals("wifi")
            ) {
                // wifiの場合、一番大きい動画を使用
                condition = size.get(size.lastKey());
            } else {
                // 3G場合、一番小さい動画を使用
                condition = size.get(size.firstKey());
            }

            // Keeps only the renditions in the chosen area group, in medias order.
            BellevioNativeMedia[] sizeChoice = new BellevioNativeMedia[condition.size()];

            for (int i = 0; i < condition.size(); i++) {
                sizeChoice[i] = this.medias[condition.get(i)];
            }

            //　画面ratio
            double ratio;
            HashMap<Integer, Integer> indexByRatio = new HashMap<>();
            for (int i = 0; i < sizeChoice.length; i++) {
                // The float cast makes this a real division; without it, 720/1280 would be 0.
                ratio = (float) sizeChoice[i].getHeight() / sizeChoice[i].getWidth();
                // Renditions with the same aspect ratio map to the same key, so the later one
                // overwrites the earlier and is the one that can be chosen.
                indexByRatio.put((int) (Math.log(ratio) * 10000000), i);
            }

            int nearest = nearestIndex(indexByRatio, (int) (displaySize * 10000000));
            media = sizeChoice[nearest];
        }

        this.media = media;
        return media;
    }

    BellevioNativeMedia getMedia() {
        return media;
    }


    /**
     * Returns the index stored under the key closest to target. indexByRatio must not be empty.
     */
    private static int nearestIndex(HashMap<Integer, Integer> indexByRatio, int target) {
        TreeSet<Integer> treeSet = new TreeSet<>(indexByRatio.keySet());

        int large;
        int min;

        try {
            // floor returns null when every key is above target, and unboxing that null into int
            // throws, so the smallest key is used instead; ceiling below is handled the same way
            // with the largest key.
            min = treeSet.floor(target);
        } catch (NullPointerException e) {
            min = treeSet.first();
        }

        try {
            large = treeSet.ceiling(target);
        } catch (NullPointerException e) {
            large = treeSet.last();
        }

        // Ties go to the lower key; with keys 10 and 30 and target 20, the index stored under 10
        // is returned.
        if (Math.abs(min - target) > Math.abs(large - target)) {
            return indexByRatio.get(large);
        }

        return indexByRatio.get(min);
    }

    /**
     * TreeMap whose put appends to the list under a key instead of replacing it, so firstKey and
     * lastKey give the smallest and largest areas with all their indexes.
     */
    private class Size extends TreeMap<Integer, ArrayList<Integer>> {
        public ArrayList<Integer> put (Integer key, Integer toPutValue) {
            ArrayList<Integer> query = get(key);

            if (query == null) {
                query = new ArrayList<>();
            }

            query.add(toPutValue);

            return super.put(key, query);
        }
    }
}
