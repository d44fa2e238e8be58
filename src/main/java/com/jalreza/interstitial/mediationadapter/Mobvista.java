/*
 * Adapts the Mintegral reward-video SDK to AdapterBase for "vrm" and "instl" spots. The static
 * init checks the API level and manifest activities, copies appID, apiKey and adUnitID of every
 * "Mobvista" spot into static state, and sets status 1. fetch checks the status and that the SDK
 * classes load, initializes the SDK once on its own looper thread when needed, and then calls
 * load. load creates the handler for the spot's unit, starts loading and polls readiness on
 * another looper thread. The SDK listener turns load, show, close and reward events into
 * AdapterBase callbacks, and show plays the unit when the handler is ready.
 */
package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.interstitial.BellevioInterstitialConfig;
import com.jalreza.interstitial.BellevioInterstitialParam;
import com.jalreza.interstitial.BellevioInterstitialSpot;
import com.jalreza.videoreward.BellevioVideoRewardResult;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Mobvista extends AdapterBase {
    protected static final String NAME = "Mobvista";
    /**
     * Spot number to adUnitID, filled only by init; load refuses a spot whose entry is missing or
     * differs from the current parameters.
     */
    public static HashMap<Integer, String> unitIds = new HashMap<>();
    /**
     * Emptied when the API level is below Jelly Bean or is P or higher.
     */
    private static String[] allowedTypes = {"vrm", "instl"};

    /**
     * Set only after sdk.init returns. While it is false, fetch initializes the SDK on a new
     * thread before loading; of several such threads only the first calls sdk.init.
     */
    private static volatile boolean isMobvistaInited = false;
    /**
     * Same meaning as in the other adapters: 0 unmarked, 1 executed, 2 already; fetch fails only
     * at 0.
     */
    private static int initStatus = 0;

    private int spot_no;
    /**
     * Created on the first load of this instance and reused by later loads; destroy sets it to
     * null.
     */
    private MTGRewardVideoHandler mMvRewardVideoHandler;

    /**
     * Shared by all spots, so the values of the last spot read by init are the ones sent to
     * sdk.init.
     */
    private static String AppId;
    private static String apiKey;

    private final int MAX_CHECK_COUNT = 15;
    private final int THREAD_SLEEP_TIME = 1000;

    @Override
    protected String getRewardedVideoCallbackUrl() {
        return "https://vr.rewards.example/video/reward/callback/mobvista_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";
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

    @Override
    public boolean show(int spot_no) {
        // Uses the spot of the last fetch, not the argument; a null handler before load or after
        // destroy throws and is caught below as a start failure.
        String unitId = unitIds.get(this.spot_no);
        try {
            if (mMvRewardVideoHandler.isReady()) {
                mMvRewardVideoHandler.show(unitId);
                return true;
            } else {
                onStartFailed(this.spot_no);
                return false;
            }
        } catch (NoClassDefFoundError error) {
            Log.e("There are not enough libraries to use with Mobvista SDK. Please check the manual.");
            onStartFailed(this.spot_no);
            return false;
        } catch (Throwable t) {
            Log.e(t);
            onStartFailed(this.spot_no);
            return false;
        }
    }

    @Override
    public void destroy() {
        // Only drops the handler and listener; no SDK teardown happens here.
        mMvRewardVideoHandler = null;
        rewardVideoListener = null;
    }

    /**
     * Pause and resume need no work for this network.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume(Activity activity) {
    }

    @Override
    public void fetch(final int spot_no) {
        if (getInitStatus() == 0) {
            onFailed(spot_no);
            return;
        }
        // NoClassDefFoundError for Mobvista SDK
        try {
            // Every one of these classes must load; the first missing one fails the fetch before
            // spot_no is stored.
            Class.forName("com.mintegral.msdk.reward.player.MTGRewardVideoActivity");
            Class.forName("com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView");
            Class.forName("com.obsadex.Operation");
            Class.forName("com.mintegral.msdk.widget.MTGImageView");
            Class.forName("com.mintegral.msdk.playercommon.PlayerView");
            Class.forName("com.mintegral.msdk.videocommon.download.NetStateOnReceive");
            Class.forName("com.mintegral.msdk.video.module.MintegralVideoView");
        } catch (ClassNotFoundException e) {
            Log.e("There are not enough libraries to use with Mobvista SDK. Please check the manual.");
            onFailed(spot_no);
            return;
        } catch(NoClassDefFoundError e) {
            Log.e("There are not enough libraries to use with Mobvista SDK. Please check the manual.");
            onFailed(spot_no);
            return;
        } catch(Throwable t) {
            Log.e(t);
            onFailed(spot_no);
            return;
        }

        // Stored before the init thread starts so that load on either path reads this spot.
        this.spot_no = spot_no;

        if (!isMobvistaInited) {
            Thread initThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // NoClassDefFoundError for Mobvista SDK
                            try {
                                // The init thread gets its own Looper, runs init and load on it,
                                // then blocks in Looper.loop; nothing here quits that looper.
                                Looper.prepare();
                                // The lock and second check mean that when several fetches start
                                // threads at once, sdk.init still runs only once.
                                synchronized (Mobvista.class) {
                                    if (!isMobvistaInited) {
                                        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                                        sdk.init(sdk.getMTGConfigurationMap(AppId, apiKey), activity);
                                        isMobvistaInited = true;
                                    }
                                }

                                load();
                                Looper.loop();
                            } catch (NoClassDefFoundError e) {
                                Log.e(
                                        "There are not enough libraries to use with Mobvista SDK. " +
                                                "Please check the manual.");
                                onFailed(spot_no);
                            }
                        }
                    }
            );
            initThread.start();
        } else {
            load();
        }
    }

    private void load() {
        String unitId = unitIds.get(this.spot_no);
        // Example: unitIds holds 3 to "u1"; with adUnitID "u1" loading goes on, while "u2" or no
        // adUnitID reports failure for spot 3.
        if (unitId == null || getParameters().get("adUnitID") == null || !unitId.equals(getParameters().get("adUnitID"))) {
            onFailed(spot_no);
            return;
        }

        try {
            mMvRewardVideoHandler = getMvRewardVideoHandler(activity, unitIds.get(spot_no));
            // The listener is attached before load so the SDK's load callbacks reach this adapter.
            mMvRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
            mMvRewardVideoHandler.load();
        } catch (NoClassDefFoundError error) {
            Log.e("There are not enough libraries to use with Mobvista SDK. Please check the manual.");
            onFailed(spot_no);
            return;
        } catch (Throwable t) {
            Log.e(t);
            onFailed(spot_no);
            return;
        }

        Thread checkLoad = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // Polls up to 15 times, 1000 ms apart, about 15 s in total. onLoad can come
                    // from this poll and also from onVideoLoadSuccess. A destroy() while this
                    // polls ends the polling as a failure.
                    for (int checkCount = 0; checkCount < MAX_CHECK_COUNT; ++checkCount) {
                        // Read once into a local so a destroy between the null check and isReady
                        // cannot make the call fail.
                        MTGRewardVideoHandler handler = mMvRewardVideoHandler;
                        if (handler == null) break;
                        if (handler.isReady()) {
                            onLoad(spot_no);
                            return;
                        } else {
                            try {
                                Thread.sleep(THREAD_SLEEP_TIME);
                            } catch (NullPointerException e) {
                                onFailed(spot_no);
                                break;
                            }
                            catch(InterruptedException e) {
                                // An interrupted sleep is only printed, and the loop moves on to
                                // the next check.
                                e.printStackTrace();
                            } catch (Throwable t) {
                                Log.e(t);
                                onFailed(spot_no);
                                break;
                            }
                        }
                    }
                    // Reached when the loop ends without a ready handler, whether by running out
                    // of checks or by a break.
                    onFailed(spot_no);
                    // Quit first, so that loop returns and the thread ends.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        );
        checkLoad.start();
    }

    public static void init(Activity activity, ArrayList<BellevioInterstitialConfig> configs) {
        // Outside this API range allowedTypes is emptied and the status stays 0, so every fetch
        // fails.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            allowedTypes = new String[0];
            return;
        }
        Context context = activity.getApplicationContext();
        // Both SDK activities must be declared; otherwise init returns without setting the status.
        if (!AndroidManifest.hasActivities(context,
                "com.mintegral.msdk.activity.MTGCommonActivity") ||
                !AndroidManifest.hasActivities(context,
                "com.mintegral.msdk.reward.player.MTGRewardVideoActivity")) {
            Log.e(
                    "There has no definition of the Mobvista's activities in AndroidManifest.xml. " +
                            "Please check the manual.");
            return;
        }

        if (getAvailableConfigs(configs, NAME, allowedTypes).size() == 0) {
            Log.d("Skipping initialization of " + NAME);
            return;
        }

        try {
            // Unit ids are copied on every init call, before the status check, so a repeated init
            // still refreshes them. Example: spots 1 and 2 with appIDs A and B leave AppId as B.
            synchronized (unitIds) {
                for (BellevioInterstitialConfig config : configs) {
                    if (config.getClassName().equals("Mobvista")) {
                        for (BellevioInterstitialSpot spot : config.getSpots()) {
                            int spot_no = spot.getSpot();
                            BellevioInterstitialParam param = spot.getParam();
                            Mobvista.AppId = param.getParameter("appID");
                            Mobvista.apiKey = param.getParameter("apiKey");
                            unitIds.put(spot_no, param.getParameter("adUnitID"));
                        }
                    }
                }
            }

            if (getInitStatus() == 1 || getInitStatus() == 2) {
                Log.d("Skipping initialization of " + NAME);
                Log.d("initialization status is " + getInitStatus());
                return;
            }
        } catch (Exception e) {
            // A failure while reading configs is logged, and the status is still set below.
            Log.e(e);
        }
        Log.d("Initialization of " + NAME + " is successful");
        setInitExec();
    }

    @Override
    protected String getSdkKey() {
        // Unit id of the spot last fetched by this instance, or null before any fetch.
        return unitIds.get(spot_no);
    }

    @Override
    protected String[] getAllowedTypes() {
        return allowedTypes;
    }


    private MTGRewardVideoHandler getMvRewardVideoHandler(Activity activity, String unitId) {
        // The unitId argument is used only on first creation; an existing handler is returned
        // unchanged.
        if  (mMvRewardVideoHandler == null) {
            mMvRewardVideoHandler = new MTGRewardVideoHandler(activity, unitId);
        }

        return mMvRewardVideoHandler;
    }


    /**
     * Every callback reports on this.spot_no, which is the spot of the last fetch.
     */
    private RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(String unit_id) {
            // call success.
            onLoad(spot_no);
        }

        // Readiness is taken from onVideoLoadSuccess or the poll, so this event is not used.
        @Override
        public void onLoadSuccess(String unit_id) {
        }

        @Override
        public void onVideoLoadFail(String errorMsg) {
            // call failed.
            onFailed(spot_no);
        }

        @Override
        public void onAdShow() {
            onStart();
        }

        @Override
        public void onAdClose(boolean rewarded, String reason, float watchedRate) {
            // ad is closed.
            BellevioVideoRewardResult result = new BellevioVideoRewardResult();
            // Every close reports onFinished with status SHOWN, then the reward or its
            // cancellation, then onClose, in that order.
            result.setStatus(BellevioVideoRewardResult.Status.SHOWN);
            onFinished(result);
            if (rewarded) {
                getRewardCallbackThread().start();
                onReward();
            } else {
                onRewardCanceled();
            }
            onClose();
        }

        @Override
        public void onShowFail(String errorMsg) {
            // A failed show is reported as a start failure for the spot of the last fetch.
            onStartFailed(spot_no);
        }

        @Override
        public void onVideoAdClicked(String unitId) {
        }
    };
}
