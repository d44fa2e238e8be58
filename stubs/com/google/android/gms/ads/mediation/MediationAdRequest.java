/*
 * Stand-in for the Google Mobile Ads SDK's mediation request handed to a custom event.
 */
package com.google.android.gms.ads.mediation;

import android.location.Location;

public interface MediationAdRequest {
    Location getLocation();
}
