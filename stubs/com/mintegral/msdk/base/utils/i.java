/*
 * Stand-in for the Mintegral network SDK's logger: a(tag, message) logs to android.util.Log.
 */
package com.mintegral.msdk.base.utils;

import android.util.Log;

public class i {
    public static void a(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
