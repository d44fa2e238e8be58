/*
 * Stand-in for the Mintegral network SDK's device helper: the device and app values the request
 * parameters carry, read from Android APIs; an empty string (or -1 for the network type) where
 * Android gives none.
 */
package com.mintegral.msdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.TimeZone;

public class d {
    /** Mobile country code. */
    public static String a() {
        int mcc = Resources.getSystem().getConfiguration().mcc;
        return mcc == 0 ? "" : String.valueOf(mcc);
    }

    /** Mobile network code. */
    public static String b() {
        int mnc = Resources.getSystem().getConfiguration().mnc;
        return mnc == 0 ? "" : String.valueOf(mnc);
    }

    public static String c() {
        return Build.MODEL;
    }

    public static String e() {
        return Build.BRAND;
    }

    /** The advertising id, which only Google Play services gives. */
    public static String k() {
        // This stub always returns an empty string. The real helper reports the device's
        // advertising id when Google Play services provides one.
        return "";
    }

    public static String h() {
        return TimeZone.getDefault().getID();
    }

    public static String f() {
        return System.getProperty("http.agent", "");
    }

    public static String l(Context context) {
        return context.getPackageName();
    }

    public static String i(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int h(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int f(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** The active network's ConnectivityManager type. */
    public static int n(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static String e(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The Play Store's version name. */
    public static String p(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo("com.android.vending", 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int j(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int k(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The package that installed packageName. */
    public static String a(String packageName, Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(packageName);
            return installer == null ? "" : installer;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
