/*
 * Stand-in for the Mintegral network SDK's entry point (the ad network SDK is not served here):
 * builds the configuration map from an app id and key, and init records them for
 * com.mintegral.msdk.base.controller.a.d().
 */
package com.mintegral.msdk;

import android.content.Context;

import com.mintegral.msdk.base.controller.a;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    public Map<String, String> getMTGConfigurationMap(String appId, String apiKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, apiKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        a.d().a(configuration.get(APP_ID), configuration.get(APP_KEY));
    }
}
