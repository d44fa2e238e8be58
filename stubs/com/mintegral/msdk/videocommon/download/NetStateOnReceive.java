/*
 * Stand-in for the Mintegral ad network SDK's NetStateOnReceive: only its presence is checked, by
 * the Mobvista adapter's fetch.
 */
package com.mintegral.msdk.videocommon.download;

public class NetStateOnReceive {
}
