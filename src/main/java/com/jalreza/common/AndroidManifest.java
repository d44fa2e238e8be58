package com.jalreza.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidManifest {
    /**
     * True when the app's manifest declares the activity class of that name.
     */
    public static boolean hasActivities(Context context, String activityClassName) {
        try {
            context.getPackageManager().getActivityInfo(
                    new ComponentName(context.getPackageName(), activityClassName), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
