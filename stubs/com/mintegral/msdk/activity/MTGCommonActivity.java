/*
 * Stand-in for the Mintegral ad network SDK's MTGCommonActivity, an activity the host app declares
 * in its manifest. Nothing starts it here.
 */
package com.mintegral.msdk.activity;

import android.app.Activity;

public class MTGCommonActivity extends Activity {
}
