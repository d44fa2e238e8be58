/*
 * Stand-in for the Mintegral network SDK's HTTP client, on java.net.HttpURLConnection: a() GETs a
 * URL with the map's parameters added to its query, b() POSTs the map as a form. Each runs on its
 * own thread and hands the answer (or the failure) to the callback on the main thread.
 */
package com.mintegral.msdk.base.common.net;

import android.content.Context;
import android.os.Handler;

import com.obsadex.request.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class c {
    private final Handler handler;
    private final int timeout;

    public c(Context context, int timeout) {
        this.handler = new Handler(context.getMainLooper());
        this.timeout = timeout;
    }

    public void a(String url, l params, RequestCallback callback) {
        String query = params.b();
        send(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, callback);
    }

    public void b(String url, l params, RequestCallback callback) {
        send(url, params.b(), callback);
    }

    private void send(final String url, final String form, final RequestCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                if (form != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + code + " from " + url);
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(answer);
                }
                String body = answer.toString(StandardCharsets.UTF_8);
                handler.post(() -> {
                    if (callback != null) callback.onSuccess(body);
                });
            } catch (Exception e) {
                handler.post(() -> {
                    if (callback != null) callback.onFailed(e);
                });
            }
        }).start();
    }
}
