/*
 * Stand-in for the Mintegral ad network SDK's MTGImageView: only its presence is checked, by the
 * Mobvista adapter's fetch.
 */
package com.mintegral.msdk.widget;

public class MTGImageView {
}
