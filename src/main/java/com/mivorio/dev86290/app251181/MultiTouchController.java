/*
 * Common face of the two pinch detectors; listener may be null, and both then report nothing.
 */
package com.mivorio.dev86290.app251181;

import android.view.MotionEvent;

/** Detects pinches in the touch events it is given and reports them to listener. */
abstract class MultiTouchController {
	OnScaleListener listener;

	abstract boolean onTouchEvent(MotionEvent event);

	abstract boolean isInProgress();
}
