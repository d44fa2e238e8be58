/*
 * Stand-in for the Mintegral ad network SDK's MintegralVideoView: only its presence is checked, by
 * the Mobvista adapter's fetch.
 */
package com.mintegral.msdk.video.module;

public class MintegralVideoView {
}
