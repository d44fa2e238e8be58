/*
 * Stand-in for the Mintegral network SDK's request constants: r, the is_clever value a setting
 * request sends.
 */
package com.mintegral.msdk.base.common;

public class a_2 {
    public static String r = "1";
}
