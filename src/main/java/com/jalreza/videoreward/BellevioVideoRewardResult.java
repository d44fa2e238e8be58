package com.jalreza.videoreward;

/**
 * What an adapter hands on when a video ends.
 */
public class BellevioVideoRewardResult {
    public enum Status {
        SHOWN
    }

    private Status status;

    public void setStatus(Status status) {
        this.status = status;
    }
}
