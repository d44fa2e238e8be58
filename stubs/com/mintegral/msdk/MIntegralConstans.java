/*
 * Stand-in for the Mintegral network SDK's constants: DEBUG, which has caught errors printed.
 */
package com.mintegral.msdk;

public class MIntegralConstans {
    public static boolean DEBUG = false;
}
