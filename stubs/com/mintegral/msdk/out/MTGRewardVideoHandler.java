/*
 * Stand-in for the Mintegral ad network SDK's rewarded video handler of one ad unit. No ad is
 * fetched or played: load makes the unit ready and reports it, show uses the loaded ad up, reports
 * it shown and then closed as watched to the end.
 */
package com.mintegral.msdk.out;

import android.app.Activity;

public class MTGRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        listener.onVideoLoadSuccess(unitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String unitId) {
        if (!ready) {
            listener.onShowFail("no ad loaded for " + unitId);
            return;
        }
        ready = false;
        listener.onAdShow();
        listener.onAdClose(true, "completed", 1f);
    }
}
