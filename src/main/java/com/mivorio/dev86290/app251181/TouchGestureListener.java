/*
 * Turns gestures on a touch image view into zoom and pan: double tap steps the zoom, fling and
 * drag move the image, long press and single tap become clicks. Fling and scroll back off for
 * multi-finger events or while multiTouchController is active, leaving pinch handling to it.
 */
package com.mivorio.dev86290.app251181;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewTouch view;

	TouchGestureListener(ImageViewTouch imageView) {
		this.view = imageView;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		float currentScale = this.view.getScale();
		float maxZoom = this.view.getMaxZoom();
		float targetScale = this.view.computeNextScale(currentScale, maxZoom);
		// Keeps the next scale between 0.9 and the maximum zoom, so a target of 5 with a maximum
		// of 4 becomes 4.
		float clampedScale = Math.min(this.view.getMaxZoom(), Math.max(targetScale, 0.9f));
		this.view.currentScale = clampedScale;
		this.view.zoomToAnimated(this.view.currentScale, event.getX(), event.getY(), 200.0f);
		this.view.invalidate();
		return super.onDoubleTap(event);
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Multi-finger gestures are left to multiTouchController; the first event may be null.
		if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
			return false;
		}
		if (this.view.multiTouchController.isInProgress()) {
			return false;
		}
		// Velocity is divided by 3 to damp the fling, so 1200 px/s becomes 400.
		this.view.flingBy(velocityX / 3.0f, velocityY / 3.0f);
		this.view.invalidate();
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		super.onLongPress(e);
		// touchMoved is set by pinch zoom, so a long press that followed a zoom does not act as a
		// long click.
		if (!this.view.touchMoved) {
			this.view.performLongClick();
			ImageViewTouch.afterLongClick();
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
			return false;
		}
		if (this.view.multiTouchController.isInProgress()) {
			return false;
		}
		if (this.view.getScale() == 1.0f) {
			// If scale is 1.0 (not zoomed), don't scroll
			return false;
		}

		this.view.panBy(-distanceX, -distanceY);
		this.view.invalidate();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		// A handled click consumes the tap; otherwise the default result is returned.
		if (this.view.performClick()) {
			return true;
		}
		return super.onSingleTapConfirmed(e);
	}
}
