/*
 * Stand-in for the Mintegral ad network SDK's PlayerView: only its presence is checked, by the
 * Mobvista adapter's fetch.
 */
package com.mintegral.msdk.playercommon;

public class PlayerView {
}
