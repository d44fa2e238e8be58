package com.obsadex;

/**
 * Where the campaign and setting requests go; settings, so a test or an example can point them at
 * another server.
 */
public class RequestUrls {
    public static String CAMPAIGN_URL = "https://req.obsadex.example/obsadex/campaign";
    public static String SETTING_URL = "https://req.obsadex.example/obsadex/setting";
}
