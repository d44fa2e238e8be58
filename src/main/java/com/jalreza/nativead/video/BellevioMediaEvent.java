package com.jalreza.nativead.video;

/**
 * A media event's tracking URL. NativeVideoView fires the events named "start", "firstQuartile",
 * "midpoint", "thirdQuartile" and "complete".
 */
class BellevioMediaEvent {
    final String name;
    private final String url;

    BellevioMediaEvent(String name, String url) {
        this.name = name;
        this.url = url;
    }

    String getName() {
        return name;
    }

    String getUrl() {
        return url;
    }
}
