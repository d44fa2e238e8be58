/*
 * Sends one settings entry along with a user list, keywords and filters. requestSettings stores
 * the values and hands settingCallback to the task runner. The callback's task builds a
 * one-element JSON array from the stored values and puts it under "clever" in a fresh cleverParams
 * with the common parameters. It then encodes that map and stores the result as the only "p" value
 * of secondaryParams. When the runner reports the state checked in requestSettings, a
 * settingMessageWhat message makes the base handler post secondaryParams with whatever callback
 * setCallback stored.
 */
package com.obsadex.request;

import android.content.Context;
import android.text.TextUtils;

import com.obsadex.api.ParamEncoder;
import com.obsadex.core.RequestEnvironment;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.base.common.net.l;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingRequest extends BaseRequest {
    private String settingKey;
    private String settingValue;
    private List<String> userList;
    private String keywords;
    private String filters;
    private l cleverParams = new l();
    private com.mintegral.msdk.base.common.e.a settingCallback = new com.mintegral.msdk.base.common.e.a() {
        @Override
        public final void a() {
            try {
                String content = com.mintegral.msdk.base.utils.b.b(createCleverParams().toString());
                // cleverParams is replaced on each run, so values from an earlier request do not
                // carry over.
                cleverParams = new l();
                if (cleverParams != null) {
                    if (context != null) {
                        cleverParams.a("clever", content);
                    }
                }
                // If building or adding throws, the error is printed only in debug mode and the
                // steps below still encode whatever cleverParams holds.
                addCommonParams(cleverParams);
            } catch (Throwable e) {
                if (MIntegralConstans.DEBUG) {
                    e.printStackTrace();
                }
            }

            String encryptParams = "";
            if (SettingRequest.this.cleverParams != null) {
                encryptParams = ParamEncoder.encode(cleverParams.b());
            }
            // secondaryParams is rebuilt on each run with only the encoded string under "p"; the
            // base handler sends it to the settings address.
            secondaryParams = new l();
            secondaryParams.a("p", encryptParams);
        }

        @Override
        public final void b() {
        }
    };

    public SettingRequest(Context context) {
        super(context);
    }

    public final void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The arguments are only stored here and are read later by the task, so calling this again
     * before the task runs replaces the values that get sent.
     */
    public final void requestSettings(String key, String value, List<String> userList, String keywords, String filters) {
        this.settingKey = key;
        this.settingValue = value;
        this.userList = userList;
        this.keywords = keywords;
        this.filters = filters;

        RequestEnvironment.getInstance(context).getTaskRunner().a(settingCallback,
                new com.mintegral.msdk.base.common.e.a.b() {
                    public final void a(int state) {
                        if (state == com.mintegral.msdk.base.common.e.a.a_2.e && context != null) {
                            if (handler != null)
                                handler.sendEmptyMessage(settingMessageWhat);
                        }
                    }
                });
    }

    private JSONArray createCleverParams() {
        String key = settingKey;
        String value = settingValue;
        // A null or empty value or key is sent as "" rather than left out.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", key);
            jsonObject.put("v", value);
            JSONArray userArray = new JSONArray();
            // A null userList yields an empty "ul" array.
            if (userList != null && userList.size() >= 0) {
                for (int i = 0; i < userList.size(); i++) {
                    userArray.put(userList.get(i));
                }
            }
            jsonObject.put("ul", userArray);
            // JSONObject.put with a null value removes the key, so a null keywords or filters
            // leaves "kw" or "fl" out of the object.
            jsonObject.put("kw", this.keywords);
            jsonObject.put("fl", this.filters);
        } catch (Throwable e) {
            if (MIntegralConstans.DEBUG) {
                e.printStackTrace();
            }
        }
        // The object is added even if a put threw; for example, key "k", a null value and users
        // ["u1"] give [{"p":"k","v":"","ul":["u1"],...}].
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    @Override
    protected final void addCommonParams(l paramMap) {
        super.addCommonParams(paramMap);
        // Adds is_clever, taken from a constant, after the base parameters.
        paramMap.a("is_clever", com.mintegral.msdk.base.common.a_2.r);
    }
}
