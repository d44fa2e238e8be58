/*
 * Stand-in for two Mintegral network SDK parameter helpers. Their callers show no purpose for
 * them: a(map, context) comes after the common parameters, c(map) before a campaign's parameters
 * are encoded. Both take the plainest harmless action and leave the map as it is.
 */
package com.mintegral.msdk.base.common.net.a;

import android.content.Context;

import com.mintegral.msdk.base.common.net.l;

public class d {
    public static void a(l params, Context context) {
    }

    public static void c(l params) {
    }
}
