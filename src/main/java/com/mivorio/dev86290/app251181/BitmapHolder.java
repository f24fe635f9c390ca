/*
 * Carries the two arguments of a deferred ImageViewTouchBase.setImage call; the matrix may be
 * null, meaning no zoom.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Matrix;

/** An image, with the zoom matrix to show it at, waiting for its view's first layout. */
final class BitmapHolder {
	final ImageBitmap bitmap;
	private final Matrix matrix;

	BitmapHolder(ImageBitmap bitmap, Matrix matrix) {
		this.bitmap = bitmap;
		this.matrix = matrix;
	}

	Matrix getMatrix() {
		return matrix;
	}
}
