/*
 * Hands a cached bitmap to a request's callback when run, wrapping it in a BitmapDrawable.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CacheHitRunnable implements Runnable {
	final ImageLoaderRunnable loaderRunnable;
	final ImageRequest request;

	CacheHitRunnable(ImageLoaderRunnable loaderRunnable, ImageRequest request) {
		this.loaderRunnable = loaderRunnable;
		this.request = request;
	}

	@Override
	public final void run() {
		if (this.request.callback != null) {
			Bitmap cachedBitmap = this.loaderRunnable.loader.cache.getBitmap(this.request.url);
			// A null bitmap means the cached entry was cleared, and then the callback gets no call
			// at all.
			if (cachedBitmap != null) {
				this.request.callback.onDrawableLoaded(new BitmapDrawable(cachedBitmap));
			}
		}
	}
}
