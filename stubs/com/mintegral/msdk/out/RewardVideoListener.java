/*
 * Stand-in for the Mintegral ad network SDK's rewarded video listener: the callbacks the Mobvista
 * adapter overrides.
 */
package com.mintegral.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess(String unitId);

    void onLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onAdClose(boolean rewarded, String reason, float watchedRate);

    void onShowFail(String errorMsg);

    void onVideoAdClicked(String unitId);
}
