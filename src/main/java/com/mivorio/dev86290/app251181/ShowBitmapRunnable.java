/*
 * Delivers a freshly loaded bitmap to its request's callback as a new BitmapDrawable when run; a
 * request without a callback is skipped.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class ShowBitmapRunnable implements Runnable {
	final Bitmap bitmap;
	final ImageLoaderRunnable loaderRunnable;
	final ImageRequest request;

	ShowBitmapRunnable(ImageLoaderRunnable loaderRunnable, ImageRequest request, Bitmap bitmap) {
		this.loaderRunnable = loaderRunnable;
		this.request = request;
		this.bitmap = bitmap;
	}

	// Display bitmap on UI thread
	@Override
	public final void run() {
		// Convert bitmap to drawable and notify callback
		if (this.request.callback != null) {
			this.request.callback.onDrawableLoaded(new BitmapDrawable(this.bitmap));
		}
	}
}
