/*
 * Stand-in for the Mintegral network SDK's parameter encoding: b(text) is the Base64 of the text's
 * UTF-8 bytes, on one line.
 */
package com.mintegral.msdk.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class b {
    public static String b(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
