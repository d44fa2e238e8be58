package com.jalreza.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A native ad's data: the image shown in place of a video and the click-through URL a tap opens.
 */
public class BellevioNativeAdResponse {
    private final Context context;
    private final String image;
    private final String clickThroughUrl;

    public BellevioNativeAdResponse(Context context, String image, String clickThroughUrl) {
        this.context = context;
        this.image = image;
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getImage() {
        return image;
    }

    /**
     * Opens the click-through URL in the browser.
     */
    public void click() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
