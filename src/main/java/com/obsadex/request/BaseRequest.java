/*
 * Base for requests that gather a shared set of device and app parameters and send them from the
 * main thread. Subclasses prepare their parameters in background tasks, then post either
 * urlMessageWhat or settingMessageWhat to the handler. The handler then sends either a campaign
 * request to the stored url, or a settings request carrying secondaryParams and the stored
 * callback to the fixed settings address. Subclasses extend addCommonParams by overriding it and
 * calling the base version first.
 */
package com.obsadex.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obsadex.RequestUrls;
import com.obsadex.core.RequestEnvironment;
import com.mintegral.msdk.base.common.net.l;
import com.mintegral.msdk.base.utils.CommonMD5;
import com.mintegral.msdk.base.utils.i;

public abstract class BaseRequest {

    protected Context context;

    protected RequestCallback callback;
    protected String url;

    /**
     * The handler tells the two kinds of request apart by these codes, so they must stay distinct;
     * a message equal to urlMessageWhat never reaches the settings branch.
     */
    protected int urlMessageWhat = 0;
    protected int settingMessageWhat = 1;
    protected l primaryParams;
    protected l secondaryParams;
    // Sends the prepared campaign or settings request on the main thread.
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == urlMessageWhat) {
                if (context == null) {
                    return;
                }
                com.mintegral.msdk.base.common.net.c client = new NetRequest(context, RequestEnvironment.getInstance(context).getConfig().a());
                // A campaign request is sent only once a subclass has set url; it carries a new
                // empty parameter map and a callback with no overrides, so its outcome does not
                // reach the stored callback.
                if (!TextUtils.isEmpty(
                        url)) {
                    client.a(BaseRequest.this.url, new l(), new RequestCallback() {
                    });
                }
                return;
            }
            if (msg.what == settingMessageWhat) {
                // The settings branch sends secondaryParams, which the subclass builds before
                // posting this message, and reports the result to the stored callback.
                NetRequest client = new NetRequest(context, RequestEnvironment.getInstance(context).getConfig().a());
                i.a("AlphabReqImpl", "setting  is request");
                client.b(RequestUrls.SETTING_URL, secondaryParams, callback);
            }
        }
    };

    public BaseRequest(Context context) {
        this.context = context;
    }

    protected void addCommonParams(l paramMap) {
        paramMap.a("app_id", com.mintegral.msdk.base.controller.a.d().k());
        // The sign value is the MD5 digest of two controller values joined together, the first of
        // which is also sent as app_id.
        paramMap.a("sign", CommonMD5.getMD5(com.mintegral.msdk.base.controller.a.d().k() + com.mintegral.msdk.base.controller.a.d().l()));
        // Several values are fixed strings, and numeric values are turned into strings by
        // appending "".
        paramMap.a("platform", "1");
        paramMap.a("os_version", Build.VERSION.RELEASE);
        paramMap.a("package_name", com.mintegral.msdk.base.utils.d.l(this.context));
        paramMap.a("app_version_name", com.mintegral.msdk.base.utils.d.i(this.context));
        paramMap.a("app_version_code", com.mintegral.msdk.base.utils.d.h(this.context) + "");
        paramMap.a("orientation", com.mintegral.msdk.base.utils.d.f(this.context) + "");
        paramMap.a("model", com.mintegral.msdk.base.utils.d.c());
        paramMap.a("brand", com.mintegral.msdk.base.utils.d.e());
        paramMap.a("gaid", com.mintegral.msdk.base.utils.d.k());
        paramMap.a("mnc", com.mintegral.msdk.base.utils.d.b());
        paramMap.a("mcc", com.mintegral.msdk.base.utils.d.a());
        paramMap.a("network_type", com.mintegral.msdk.base.utils.d.n(this.context) + "");
        paramMap.a("language", com.mintegral.msdk.base.utils.d.e(this.context));
        paramMap.a("timezone", com.mintegral.msdk.base.utils.d.h());
        paramMap.a("useragent", com.mintegral.msdk.base.utils.d.f());
        paramMap.a("sdk_version", "MAL_9.5.01");
        paramMap.a("gp_version", com.mintegral.msdk.base.utils.d.p(this.context));
        // The two screen values are joined with "x", so 1080 and 1920 give "1080x1920".
        paramMap.a("screen_size", com.mintegral.msdk.base.utils.d.j(this.context) + "x" + com.mintegral.msdk.base.utils.d.k(this.context));
        com.mintegral.msdk.base.common.net.a.d.a(paramMap, this.context);
    }
}
