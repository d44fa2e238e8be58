/*
 * Stand-in for the GlossomAds ad network SDK's full-screen activity, which the host app's manifest
 * must declare.
 */
package com.glossomads.sdk;

import android.app.Activity;

public class GlossomAdsFullScreen extends Activity {
}
