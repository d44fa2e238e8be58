/*
 * Builds and sends a campaign request for a list of ids. requestCampaigns stores the ids and hands
 * campaignCallback to the environment's task runner. The callback's task method encodes the ids as
 * JSON under "clever", adds the common and campaign-specific parameters to primaryParams, encodes
 * the whole map and turns it into a url. When the runner reports the state checked in
 * requestCampaigns, a urlMessageWhat message makes the base handler send that url on the main
 * thread. cleverType and cleverUpdateValue must be set before requestCampaigns for their values to
 * be included.
 */
package com.obsadex.request;

import android.content.Context;
import android.text.TextUtils;

import com.obsadex.RequestUrls;
import com.obsadex.api.ParamEncoder;
import com.obsadex.core.RequestEnvironment;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.base.common.net.l;
import com.mintegral.msdk.base.utils.i;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CampaignRequest extends BaseRequest {

    private String packageSource;
    private List<String> campaignIds;
    private String campaignKey;
    private String tag = "ReqCampaignManager";
    private String cleverType = "1";
    private int cleverUpdateValue = 0;

    /**
     * The first method builds the url; the second method is empty.
     */
    private com.mintegral.msdk.base.common.e.a campaignCallback = new com.mintegral.msdk.base.common.e.a() {
        public final void a() {
            // primaryParams is created once in the constructor, so each run of this task adds its
            // values to the same map again.
            CampaignRequest.this.updateList();
            try {
                // A failure here is logged and the url is still built from the map.
                com.mintegral.msdk.base.common.net.a.d.c(CampaignRequest.this.primaryParams);
            } catch (Exception e) {
                i.a(CampaignRequest.this.tag, e.getMessage());
            }
            String encryptParams = "";
            if (CampaignRequest.this.primaryParams != null)
                encryptParams = ParamEncoder.encode(primaryParams.b());
            // If the encoded string is empty, url is left unchanged, so any earlier url stays in
            // place.
            if (!TextUtils.isEmpty(encryptParams)) {
                url = RequestUrls.CAMPAIGN_URL + "?p=" + encryptParams;
            }
        }

        public final void b() {
        }
    };

    public CampaignRequest(Context context) {
        super(context);
        primaryParams = new l();
    }

    public final void setCleverType(String cleverType) {
        this.cleverType = cleverType;
    }

    public final void setCleverUpdateValue(int value) {
        cleverUpdateValue = value;
    }



    /**
     * A null list is ignored; otherwise the ids replace any earlier list and campaignKey is
     * cleared.
     */
    public final void requestCampaigns(List<String> campaignIds) {
        if (campaignIds == null) {
            return;
        }
        this.campaignIds = campaignIds;
        this.campaignKey = null;
        if (this.campaignCallback != null) {
            RequestEnvironment.getInstance(context).getTaskRunner().a(campaignCallback,
                    new com.mintegral.msdk.base.common.e.a.b() {
                        public final void a(int state) {
                            // Only this one state value, and only while a context is held, leads
                            // to sending; any other state posts nothing.
                            if (state == com.mintegral.msdk.base.common.e.a.a_2.e && context != null) {
                                if (handler != null)
                                    handler.sendEmptyMessage(urlMessageWhat);
                            }
                        }
                    });
        }
    }


    @Override
    protected final void addCommonParams(l paramMap) {
        super.addCommonParams(paramMap);
        paramMap.a("clever_type", this.cleverType);
        // ad_num, tnum, only_impression, ping_mode and offset are always sent as these fixed
        // strings.
        paramMap.a("ad_num", "1");
        paramMap.a("tnum", "0");
        paramMap.a("only_impression", "1");
        paramMap.a("ping_mode", "1");
        paramMap.a("offset", "0");
        i.a(tag, "cleverTypeUpValue:" + cleverUpdateValue);
        paramMap.a("clever_update", cleverUpdateValue + "");
        // With cleverType "2", the package source that updateList took from the first id is also
        // sent, after being passed through a helper with the context.
        if (this.cleverType.equals("2")) {
            paramMap.a("pkg_source", com.mintegral.msdk.base.utils.d.a(packageSource, context));
        }
    }

    private void updateList() {
        try {
            if (campaignIds == null || campaignIds.size() == 0) {
                return;
            }
            // The result of this check is not used.
            TextUtils.isEmpty(campaignKey);

            JSONArray jsonArray = new JSONArray();
            int size = campaignIds.size();
            if (cleverType.equals("2")) {
                packageSource = campaignIds.get(0);
            }

            // Each id becomes an object with the id under "p" and "" under "v", so ids "a" and "b"
            // give [{"p":"a","v":""},{"p":"b","v":""}].
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("p", this.campaignIds.get(i));
                jsonObject.put("v", "");
                jsonArray.put(jsonObject);
            }
            String cleverString = com.mintegral.msdk.base.utils.b.b(jsonArray.toString());
            // The encoded list and the common parameters are added only while a context is held.
            if (primaryParams != null && context != null) {
                primaryParams.a("clever", cleverString);
                addCommonParams(primaryParams);
            }
        } catch (Throwable e) {
            if (MIntegralConstans.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
