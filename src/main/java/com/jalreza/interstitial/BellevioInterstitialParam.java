package com.jalreza.interstitial;

import java.util.HashMap;

/**
 * A spot's string parameters for its ad network, such as appID and zoneID.
 */
public class BellevioInterstitialParam extends HashMap<String, String> {
    public String getParameter(String name) {
        return get(name);
    }
}
