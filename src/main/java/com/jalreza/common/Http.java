package com.jalreza.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class Http {
    /**
     * Downloads and decodes an image; null when it cannot be fetched or decoded.
     */
    public static Bitmap loadBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * GETs a URL and returns its answer as UTF-8 text; call it off the main thread.
     */
    public static String getString(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Sends a GET for a tracking URL on a new thread; the answer is ignored.
     */
    public static void get(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        }).start();
    }
}
