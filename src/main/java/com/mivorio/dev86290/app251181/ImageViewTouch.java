package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * <code>ImageViewTouch</code> extends <code>ImageViewTouchBase</code> with pinch zooming and scrolling.
 *
 */
public class ImageViewTouch extends ImageViewTouchBase {
	
	protected class ZoomState {
		
		
		public static final int ZOOMED_OUT = 1;
		/**
		 * ZOOMED_IN means the next step resets the zoom instead of raising it.
		 */
		public static final int ZOOMED_IN = -1;
	}
	
	protected int zoomState;
	protected float zoomStep;
	protected int touchSlop;
	protected ZoomListener scaleListener;
	protected GestureDetector gestureDetector;
	MultiTouchController multiTouchController;
	protected boolean touchMoved;
	protected TouchGestureListener gestureListener;
	protected float currentScale;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Steps the zoom up towards the maximum, then resets it to 1 on the following call.
	final protected float computeNextScale(float currentZoom, float maxZoom) {
		// For example, with maxZoom 3, zoomStep is 1. The first call goes from 1 to 2. The next
		// call finds 2+2 > 3, so it jumps to 3 and switches to ZOOMED_IN. The call after that
		// resets to 1.
		if (zoomState == ZoomState.ZOOMED_OUT) {
			if ((currentZoom + zoomStep*2) <= maxZoom) {
				currentZoom += zoomStep;
			} else {
				zoomState = ZoomState.ZOOMED_IN;
				currentZoom = maxZoom;
			}
		} else {
			zoomState = ZoomState.ZOOMED_OUT;
			currentZoom = 1.0f;
		}
		return currentZoom;
	}

	// Runs after a long click has been handed to the view's listener; the view keeps no state that
	// a long click changes, so there is nothing to reset.
	static void afterLongClick() {
	}

	@Override
	final protected void initialize() {
		super.initialize();

		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new TouchGestureListener(this);
		scaleListener = new ZoomListener(this);
		// The four-argument GestureDetector constructor, which ignores multitouch, exists only
		// from API level 8.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			this.multiTouchController = new MultiTouchControllerLegacy(this.getContext());
		} else {
			this.multiTouchController = new MultiTouchControllerModern(this.getContext());
		}
		this.multiTouchController.listener = scaleListener;
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			gestureDetector = new GestureDetector(this.getContext(), gestureListener);
		} else {
			gestureDetector = new GestureDetector(this.getContext(), gestureListener, null, true);
		}
		currentScale = 1;
		zoomState = ZoomState.ZOOMED_OUT;
	}

	@Override
	final protected void onScaleChanged(float scale) {
		super.onScaleChanged(scale);
		// During a pinch, currentScale keeps the scale from before the pinch.
		if (!multiTouchController.isInProgress()) {
			currentScale = scale;
		}
	}

	@Override
	final public void setImageBitmap(final ImageBitmap bitmap, final boolean reset) {
		super.setImageBitmap(bitmap, reset);
        // zoomStep is recomputed for each bitmap as a third of its maximum zoom.
        zoomStep = getMaxZoom() / 3.0f;
    }
	
	
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		multiTouchController.onTouchEvent(event);
		// The gesture detector gets no events during a pinch, so taps and scrolls do not fire
		// mid-pinch.
		if (!multiTouchController.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				touchMoved = false;
				break;
	
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// if scale < 1, zoom back to 1
				if (getScale() < 1f) {
					zoomTo(1f, 50);
				}
	
				if (getScale() > getMaxZoom()) {
					// if scale > max zoom, zoom to max zoom
					final float maxZoom = getMaxZoom();
					zoomTo(maxZoom, 500);
				}
	
				break;
		}
		// Every event is consumed, including actions not handled here.
		return true;
	}
}
