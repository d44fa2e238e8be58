package com.obsadex.request;

import android.content.Context;

/**
 * The requests' HTTP client, with the timeout from RequestEnvironment's config.
 */
public class NetRequest extends com.mintegral.msdk.base.common.net.c {
    public NetRequest(Context context, int timeout) {
        super(context, timeout);
    }
}
