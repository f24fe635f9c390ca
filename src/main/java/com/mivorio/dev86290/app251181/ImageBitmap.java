/*
 * Wraps a Bitmap for ImageViewTouchBase, which also handles a wrapped null.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;

/** The bitmap that an ImageViewTouchBase shows. */
public final class ImageBitmap {
	final Bitmap bitmap;

	public ImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
