/*
 * Stand-in for the ad network SDK's handler helper: posts a task to the main looper after a delay.
 */
package com.glossomadslib.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    public static Handler createPostDelayed(Runnable runnable, long delayMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delayMillis);
        return handler;
    }
}
