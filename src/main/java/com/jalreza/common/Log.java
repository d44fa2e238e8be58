package com.jalreza.common;

/**
 * The SDK's logger: every message goes to android.util.Log under one tag.
 */
public class Log {
    private static final String TAG = "Bellevio";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
