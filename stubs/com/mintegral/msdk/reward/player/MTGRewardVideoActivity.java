/*
 * Stand-in for the Mintegral ad network SDK's MTGRewardVideoActivity, an activity the host app
 * declares in its manifest. Nothing starts it here.
 */
package com.mintegral.msdk.reward.player;

import android.app.Activity;

public class MTGRewardVideoActivity extends Activity {
}
