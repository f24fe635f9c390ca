/*
 * Callback that the pinch detectors report each scale step to.
 */
package com.mivorio.dev86290.app251181;

/** Told of each step of a pinch: the factor since the last step and the pinch's centre. */
interface OnScaleListener {
	boolean onScale(float scaleFactor, float centerX, float centerY);
}
