/*
 * Stand-in for the Mintegral network SDK's controller: holds the app id (k) and app key (l) that
 * MIntegralSDK.init was given.
 */
package com.mintegral.msdk.base.controller;

public class a {
    private static final a INSTANCE = new a();
    private volatile String appId;
    private volatile String appKey;

    public static a d() {
        return INSTANCE;
    }

    public void a(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String k() {
        return appId;
    }

    public String l() {
        return appKey;
    }
}
