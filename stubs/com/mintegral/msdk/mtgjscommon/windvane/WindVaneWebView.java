/*
 * Stand-in for the Mintegral ad network SDK's WindVaneWebView: only its presence is checked, by the
 * Mobvista adapter's fetch.
 */
package com.mintegral.msdk.mtgjscommon.windvane;

public class WindVaneWebView {
}
