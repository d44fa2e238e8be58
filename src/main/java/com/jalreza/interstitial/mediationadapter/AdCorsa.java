/*
 * Adapts the GlossomAds SDK to AdapterBase for rewarded ("vrm") and interstitial ("instl") spots.
 * The static init only records that the network is in use (status 1) when some config allows it,
 * and fetch refuses every spot while the status is 0. fetch stores the spot's zone id, checks the
 * manifest for the SDK's full-screen activity, then load configures the SDK once per zone on the
 * UI thread and polls readiness on a background thread. show registers reward and playback
 * listeners, and their events drive onStart, onFinished, onReward or onRewardCanceled, and
 * onClose. The app id, zone map, configured zones and init status are static and shared by all
 * instances.
 */
package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.common.StringUtil;
import com.jalreza.interstitial.BellevioInterstitialConfig;
import com.jalreza.videoreward.BellevioVideoRewardResult;
import com.glossomads.listener.GlossomAdsAdAvailabilityListener;
import com.glossomads.listener.GlossomAdsAdListener;
import com.glossomads.listener.GlossomAdsAdRewardListener;
import com.glossomads.sdk.GlossomAds;
import com.glossomads.sdk.GlossomAdsAdReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdCorsa extends AdapterBase {
    protected static final String NAME = "AdCorsa";
    private static final String appIdParamStr = "appID";
    private static final String zoneIdParamStr = "zoneID";
    /**
     * Client option string passed to configure for every zone.
     */
    private static final String glossomAdsClientOptions = "bellevio_ver:2.14.0";

    /**
     * Spot number to zone id, filled by fetch; getSdkKey reads it for this instance's spot.
     */
    private static HashMap<Integer, String> zoneIds = new HashMap<>();
    /**
     * Zones already handed to configure; load locks on this list so each zone is configured at
     * most once per process.
     */
    private static ArrayList<String> initializedZoneIds = new ArrayList<>();
    /**
     * Emptied by init on devices below Jelly Bean, which leaves no type this adapter accepts.
     */
    private static String[] allowedTypes = {"vrm", "instl"};
    /**
     * 0 means init has not marked the network, 1 is set by setInitExec and 2 by setInitAlready;
     * fetch fails only while it is 0.
     */
    private static int initStatus = 0;

    /**
     * The first app id that load sees is kept; a later spot with a different appID fails to load.
     */
    private static String AppId;

    /**
     * Lets onFinished fire once per showing even when both a skip and a finish event arrive; show
     * resets it.
     */
    private boolean isFinishShow;
    private int spot_no;
    /**
     * Ten checks one second apart, so a zone that is not ready within about 10 seconds is reported
     * as failed.
     */
    private final int MAX_CHECK_COUNT = 10;
    private final int THREAD_SLEEP_TIME = 1000;


    /**
     * Only logs changes in availability; load detects readiness by polling instead.
     */
    private GlossomAdsAdAvailabilityListener mGlossomAdsAdAvailabilityListener = new GlossomAdsAdAvailabilityListener() {
        @Override
        public void onGlossomAdsAdAvailabilityChange(String zoneId, boolean flag) {
            if (flag) {
                Log.d("AdCorsa ad is available to show" + " zoneId : " + zoneId);
            } else {
                Log.d("AdCorsa ad is not available now");
            }
        }
    };

    @Override
    protected String getRewardedVideoCallbackUrl() {
        return "https://vr.rewards.example/video/reward/callback/adcorsa_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";
    }

    public static int getInitStatus() {
        return initStatus;
    }

    public static void setInitExec() {
        initStatus = 1;
    }

    public static void setInitAlready() {
        initStatus = 2;
    }

    /**
     * Without a ready ad the start failure is reported and no listener is registered; "vrm" plays
     * a rewarded video and any other type a plain video.
     */
    @Override
    public boolean show(int spot_no) {
        String zoneId = getZoneId();
        if (!GlossomAds.isReady(zoneId)) {
            onStartFailed(spot_no);
            return false;
        }

        GlossomAds.setAdRewardListener(mGlossomAdsAdRewardListener);
        if (getType().equals("vrm")) {
            GlossomAds.showRewardVideo(zoneId, mGlossomAdsAdListener);
        } else {
            GlossomAds.showVideo(zoneId, mGlossomAdsAdListener);
        }
        isFinishShow = false;
        return true;
    }

    @Override
    public void pause() {
        GlossomAds.onPause();
    }

    @Override
    public void resume(Activity activity) {
        GlossomAds.onResume();
    }

    /**
     * Only drops this instance's listener references; the SDK itself is not paused or stopped
     * here.
     */
    @Override
    public void destroy() {
        mGlossomAdsAdAvailabilityListener = null;
        mGlossomAdsAdListener = null;
        mGlossomAdsAdRewardListener = null;
    }

    private GlossomAdsAdRewardListener mGlossomAdsAdRewardListener = new GlossomAdsAdRewardListener() {
        @Override
        public void onGlossomAdsAdReward(GlossomAdsAdReward glossomAdsAdReward) {
            // A successful reward starts the server callback thread and reports onReward,
            // otherwise onRewardCanceled; either way onClose follows. For "vrm" spots this is
            // where the close is reported.
            if (glossomAdsAdReward.success()) {
                getRewardCallbackThread().start();
                onReward();
            } else {
                onRewardCanceled();
            }
            onClose();
        }
    };

    private GlossomAdsAdListener mGlossomAdsAdListener = new GlossomAdsAdListener() {
        @Override
        public void onGlossomAdsVideoStart(String zoneId) {
            if (!isFinishShow)
                onStart();
        }

        @Override
        public void onGlossomAdsVideoSkip(String zoneId) {
            // Whichever of skip or finish arrives first reports onFinished with a default result,
            // and the flag drops the other.
            if (!isFinishShow) {
                onFinished(new BellevioVideoRewardResult());
                isFinishShow = true;
            }
        }

        @Override
        public void onGlossomAdsVideoFinish(String zoneId, boolean completed) {
            if (!isFinishShow) {
                onFinished(new BellevioVideoRewardResult());
                isFinishShow = true;
            }
        }

        @Override
        public void onGlossomAdsVideoClick(String zoneId) {
            // 広告をクリックした時点で発生するイベント。クリック時に何かするには、ここへの実装が必要。
        }

        @Override
        public void onGlossomAdsVideoClose(String zoneId) {
            // Only interstitial spots close here, since rewarded spots close from the reward
            // listener.
            if (getType().equals("instl")) {
                onClose();
            }
        }

        @Override
        public void onGlossomAdsVideoPause(String zoneId) {
        }

        @Override
        public void onGlossomAdsVideoResume(String zoneId) {
        }
    };

    @Override
    public void fetch(final int spot_no) {
        // Status 0 means init never marked this network, so no spot can load.
        if (getInitStatus() == 0) {
            onFailed(spot_no);
            return;
        }
        try {
            this.spot_no = spot_no;
            // Recorded before the manifest check so getSdkKey can return the zone even if the
            // fetch later fails.
            zoneIds.put(spot_no, getZoneId());

            Context context = activity.getApplicationContext();
            if (!AndroidManifest.hasActivities(context,
                    "com.glossomads.sdk.GlossomAdsFullScreen")) {
                Log.e(
                        "There has no definition of the AdCorsa's activities in AndroidManifest.xml. Please check the manual.");
                onFailed(spot_no);
                return;
            }
            load();
        }catch (Exception ex) {
            onFailed(spot_no);
        }
    }

    private void load(){
        // Example: spot 1 loads with appID A and A is kept; spot 2 with appID B then logs the
        // message and fails.
        if (StringUtil.isEmpty(AppId)) {
            AppId = getAppId();
        } else if (!AppId.equals(getAppId())) {
            Log.d("AdCorsa is only one appID can be used.");
            onFailed(spot_no);
            return;
        }

        // only one initializing needed
        synchronized (initializedZoneIds) {
            // The zone is added to the list before the UI-thread runnable runs, so a second load
            // of the same zone skips configure. A missing SDK class during configure is only
            // logged.
            final String zoneId = getZoneId();
            if (!initializedZoneIds.contains(zoneId)) {
                initializedZoneIds.add(zoneId);
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    GlossomAds.addAdAvailabilityListener(mGlossomAdsAdAvailabilityListener);
                                    GlossomAds.configure(activity, glossomAdsClientOptions, AppId, zoneId);
                                } catch (NoClassDefFoundError e) {
                                    Log.d("Can not find AdCorsa SDK");
                                } catch (Exception e) {
                                }
                            }
                        });
            }
        }

        // スレッドを立て定期的にisReadyをチェックする
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Checks readiness up to MAX_CHECK_COUNT times and reports onLoad on the
                        // first ready check; an interrupted sleep just moves on to the next check.
                        String zoneId = getZoneId();
                        for (int checkCount = 0; checkCount < MAX_CHECK_COUNT; ++checkCount) {
                            if (GlossomAds.isReady(zoneId)){
                                onLoad(spot_no);
                                return;
                            } else {
                                try {
                                    Thread.sleep(THREAD_SLEEP_TIME);
                                }
                                catch(InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached only after all checks found the zone not ready.
                        onFailed(spot_no);
                    }
                }
        );
        t.start();
    }

    public static void init(Activity activity, ArrayList<BellevioInterstitialConfig> configs) {
        // Emptying allowedTypes leaves no available config for this adapter on old devices, and
        // the status stays 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            allowedTypes = new String[0];
            return;
        }
        if (getAvailableConfigs(configs, NAME, allowedTypes).size() == 0) {
            Log.d("Skipping initialization of " + NAME);
            return;
        }

        // A repeated init call does not change a status of 1 or 2, so it can never set the status
        // back.
        if (getInitStatus() != 1 && getInitStatus() != 2) {
            Log.d("Initialization of " + NAME + " is successful");
            setInitExec();
        } else {
            Log.d("Skipping initialization of " + NAME);
            Log.d("initialization status is " + getInitStatus());
        }
    }

    @Override
    protected String getSdkKey() {
        // Returns null until fetch has stored a zone for this instance's spot.
        return zoneIds.get(spot_no);
    }

    @Override
    protected String[] getAllowedTypes() {
        return allowedTypes;
    }

    private String getAppId() {
        Map<String, String> params = getParameters();
        // A missing appID gives an empty string rather than null, so load can call equals on the
        // result.
        if (!params.containsKey(appIdParamStr)) {
            return "";
        }

        return params.get(appIdParamStr);
    }
    private String getZoneId() {
        Map<String, String> params = getParameters();
        // A missing zoneID gives an empty string rather than null, as in getAppId.
        if (!params.containsKey(zoneIdParamStr)) {
            return "";
        }

        return params.get(zoneIdParamStr);
    }
}
