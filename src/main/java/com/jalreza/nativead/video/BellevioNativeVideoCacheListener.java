package com.jalreza.nativead.video;

/**
 * Receives the one result of BellevioNativeVideoCache.cache on the handler's thread.
 */
interface BellevioNativeVideoCacheListener {
    void cacheCompleted(String path);

    void cacheFailed(ErrorCode errorCode);
}
