/*
 * Computes pinch factors itself from the spacing of the first two pointers between successive
 * events.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.view.MotionEvent;

/** Pinch detection from the distance between the first two pointers, before API level 8. */
final class MultiTouchControllerLegacy extends MultiTouchController {
	private float lastSpan = 0;

	MultiTouchControllerLegacy(Context context) {
	}

	@Override
	boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
			// Any lift, cancel or single pointer ends the pinch, so the next two-finger event
			// starts fresh.
			lastSpan = 0;
			return false;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		float span = (float) Math.sqrt(dx * dx + dy * dy);
		// The first event only records the span; after that, 100 to 150 pixels reports 1.5 at the
		// pointers' midpoint.
		if (lastSpan > 0 && span > 0 && listener != null) {
			listener.onScale(span / lastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
		}
		lastSpan = span;
		return true;
	}

	@Override
	boolean isInProgress() {
		return lastSpan > 0;
	}
}
