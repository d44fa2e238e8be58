package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;

/** An adapter that reports onLoad twice for one fetch, as Mobvista can. */
public class Twice extends AdapterBase {
    public void fetch(int spot_no) {
        onLoad(spot_no);
        onLoad(spot_no);
    }

    public boolean show(int spot_no) { return false; }
    public void pause() {}
    public void resume(Activity activity) {}
    public void destroy() {}
    protected String getSdkKey() { return null; }
    protected String[] getAllowedTypes() { return new String[] {"instl"}; }
    protected String getRewardedVideoCallbackUrl() { return null; }
}
