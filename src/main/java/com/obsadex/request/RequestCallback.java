package com.obsadex.request;

/**
 * Told, on the main thread, the answer of a request or why it failed. Both do nothing unless
 * overridden.
 */
public interface RequestCallback {
    default void onSuccess(String response) {
    }

    default void onFailed(Exception e) {
    }
}
