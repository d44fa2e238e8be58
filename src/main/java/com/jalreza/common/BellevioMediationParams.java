package com.jalreza.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.InvalidParameterException;

/**
 * The custom event's server parameter: a JSON object such as
 * {"mediaId":"m1","spotNo":1,"spotNos":[1,2]}, where spotNos (the spots to initialise) defaults
 * to the one spotNo. A null parameter throws NullPointerException; a malformed one, or one that
 * lacks mediaId or spotNo, throws InvalidParameterException.
 */
public class BellevioMediationParams {
    private final String mediaId;
    private final int spotNo;
    private final int[] spotNos;

    public BellevioMediationParams(String serverParameter) {
        if (serverParameter == null) {
            throw new NullPointerException("serverParameter is null");
        }
        try {
            JSONObject json = new JSONObject(serverParameter);
            mediaId = json.getString("mediaId");
            spotNo = json.getInt("spotNo");
            JSONArray spots = json.optJSONArray("spotNos");
            spotNos = new int[spots == null ? 1 : spots.length()];
            for (int i = 0; i < spotNos.length; i++) {
                spotNos[i] = spots == null ? spotNo : spots.getInt(i);
            }
        } catch (JSONException e) {
            throw new InvalidParameterException("Invalid server parameter: " + e.getMessage());
        }
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getSpotNo() {
        return spotNo;
    }

    public int[] getSpotNos() {
        return spotNos;
    }
}
