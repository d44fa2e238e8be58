package com.jalreza.nativead.video;

/**
 * One media file of a native video ad: its URL and its size in pixels.
 */
class BellevioNativeMedia {
    private final String url;
    private final int width;
    private final int height;

    BellevioNativeMedia(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    String getUrl() {
        return url;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
