/*
 * Shows a bitmap through a matrix made of two parts: fitBase scales and centres the image into the
 * view, and the user's zoom and pan are applied after it. Zoom, pan and fling change only the user
 * part and end in center, which shifts the image back into place before the matrix is set. Image
 * changes made before the first layout wait in pendingImage until onLayout runs them.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * ImageView that fits its bitmap into the view (base matrix) and applies a user zoom and pan on
 * top of it (supp matrix); scale 1 is the fitted size, getMaxZoom() the largest zoom.
 */
public abstract class ImageViewTouchBase extends ImageView {
	private static final long FRAME_MS = 16;

	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	/**
	 * Reused by getImageViewMatrix, so its result is overwritten by the next call and must not be
	 * kept.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];
	protected final Handler handler = new Handler();
	protected ImageBitmap bitmap = null;
	protected float maxZoom = 3f;
	/**
	 * Image change waiting for the first layout; a later call before layout replaces it, so only
	 * the last one applies.
	 */
	private Runnable pendingImage = null;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	protected void initialize() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/** Called whenever the zoom changes. */
	protected void onScaleChanged(float scale) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable pending = pendingImage;
		// Cleared before running, so a run that has to wait again can queue itself anew.
		pendingImage = null;
		if (pending != null) {
			pending.run();
		} else if (bitmap != null) {
			// A new layout refits the base matrix while the user's zoom is kept.
			fitBase();
			center();
		}
	}

	/** Shows bitmap; reset returns to the fitted size, else the current zoom and pan are kept. */
	public void setImageBitmap(ImageBitmap bitmap, boolean reset) {
		// A copy, because setImage resets suppMatrix before it reads the matrix it is given.
		setImage(bitmap, reset ? null : new Matrix(suppMatrix), reset);
	}

	/** Shows bitmap with the zoom matrix (null for none), fading it in when animate is set. */
	public void setImage(ImageBitmap bitmap, Matrix matrix, boolean animate) {
		if (getWidth() <= 0) {
			// Fitting needs the view's size: done after the first layout.
			pendingImage = new ImageSetRunnable(this, new BitmapHolder(bitmap, matrix), animate);
			return;
		}
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap == null ? null : bitmap.bitmap);
		fitBase();
		suppMatrix.reset();
		if (matrix != null) {
			suppMatrix.set(matrix);
		}
		center();
		onScaleChanged(getScale());
		if (animate) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		}
	}

	private void fitBase() {
		baseMatrix.reset();
		if (bitmap == null || bitmap.bitmap == null) {
			return;
		}
		float width = bitmap.bitmap.getWidth();
		float height = bitmap.bitmap.getHeight();
		// The smaller ratio keeps the whole image in view: a 200x100 bitmap in a 400x400 view gets
		// scale 2 and moves down 100 pixels to sit in the middle.
		float scale = Math.min(getWidth() / width, getHeight() / height);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public float getScale() {
		// Reads only the user matrix, so 1 means the fitted size whatever the base scale is.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	/** Keeps the image centred where it is smaller than the view, and its edges at the view's. */
	private void center() {
		if (bitmap != null && bitmap.bitmap != null) {
			RectF rect = new RectF(0, 0, bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight());
			getImageViewMatrix().mapRect(rect);
			suppMatrix.postTranslate(centerDelta(rect.left, rect.right, getWidth()),
					centerDelta(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(getImageViewMatrix());
	}

	private static float centerDelta(float start, float end, int size) {
		// Narrower than the view: centre it; in a view 400 wide, 50..250 moves by 50 to 100..300.
		if (end - start < size) {
			return (size - (end - start)) / 2f - start;
		}
		// Wider than the view: close a gap at the start, or else one at the end; -300..300 in 400
		// moves by 100 to -200..400.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		// A ratio to the current zoom, since postScale multiplies: from 1.5 to 3 gives 2.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		onScaleChanged(getScale());
		center();
	}

	public void zoomTo(float scale, int durationMs) {
		zoomToAnimated(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	/** Zooms to scale around (centerX, centerY) in steps over durationMs. */
	public void zoomToAnimated(final float scale, final float centerX, final float centerY, final float durationMs) {
		final long start = SystemClock.uptimeMillis();
		final float from = getScale();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clamped so the last step lands on the exact target: from 1 to 3 over 300 ms, 150
				// ms in gives 2.
				float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				zoomTo(from + (scale - from) * elapsed / durationMs, centerX, centerY);
				if (elapsed < durationMs) {
					handler.postDelayed(this, FRAME_MS);
				}
			}
		});
	}

	public void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
	}

	/** Glides the image on with the fling's velocity (pixels a second), slowing to a stop. */
	public void flingBy(final float velocityX, final float velocityY) {
		final long durationMs = 300;
		final long start = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			// Distance already applied, in seconds of velocity; each step applies only the
			// difference, so the total ends at the velocity times 0.15 s.
			private float done = 0;

			@Override
			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - start) / (float) durationMs;
				// Distance covered so far under even deceleration: v * T / 2 at the end.
				float covered = (2 * t - t * t) / 2f * durationMs / 1000f;
				panBy(velocityX * (covered - done), velocityY * (covered - done));
				done = covered;
				if (t < 1) {
					handler.postDelayed(this, FRAME_MS);
				}
			}
		});
	}
}
