/*
 * Forwards touch events to ScaleGestureDetector and relays its scale steps to the shared listener.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Pinch detection through ScaleGestureDetector (API level 8 and later). */
final class MultiTouchControllerModern extends MultiTouchController implements ScaleGestureDetector.OnScaleGestureListener {
	private final ScaleGestureDetector detector;

	MultiTouchControllerModern(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	boolean isInProgress() {
		return detector.isInProgress();
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Returning false, as with no listener, makes the detector keep accumulating the factor
		// until a step is handled.
		return listener != null && listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// True so the detector goes on to report the gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
