/*
 * Applies pinch scale factors to a touch image view, keeping its scale between 0.9 and the maximum
 * zoom.
 */
package com.mivorio.dev86290.app251181;

final class ZoomListener implements OnScaleListener {
	final ImageViewTouch view;

	ZoomListener(ImageViewTouch imageView) {
		this.view = imageView;
	}

	@Override
	public final boolean onScale(float scaleFactor, float centerX, float centerY) {
		// Marks the touch as moved so a following long press does not click.
		this.view.touchMoved = true;
		// Scales from the stored current scale, so 1.5 times a factor of 2.0 gives 3.0 before
		// clamping.
		float scaledValue = this.view.currentScale * scaleFactor;
		float newScale = Math.min(this.view.getMaxZoom(), Math.max(scaledValue, 0.9f));
		this.view.zoomTo(newScale, centerX, centerY);
		this.view.currentScale = Math.min(this.view.getMaxZoom(), Math.max(newScale, 0.9f));
		this.view.zoomState = ImageViewTouch.ZoomState.ZOOMED_OUT;
		this.view.invalidate();
		return true;
	}
}
