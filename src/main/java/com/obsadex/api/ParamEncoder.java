package com.obsadex.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The protocol's encoding of a request's parameter string: URL-safe Base64 of its UTF-8 bytes, on
 * one line and unpadded, so it can stand in a URL.
 */
public class ParamEncoder {
    public static String encode(String params) {
        return Base64.encodeToString(params.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
