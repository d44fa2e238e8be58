package com.jalreza.nativead.video;

/**
 * Receives what a native video view reports, on the main thread.
 */
public interface BellevioNativeVideoListener {
    /** The video is cached and ready to play. */
    void onPrepared();

    /** The video has played to the end. */
    void onCompleted();

    /** The video could not be shown. */
    void onFailed(ErrorCode errorCode);
}
