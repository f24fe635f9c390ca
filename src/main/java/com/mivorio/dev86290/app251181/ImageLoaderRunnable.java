/*
 * Worker loop of AsyncImageLoader: it takes requests off the loader's queue one by one, answers
 * each from the cache or by download, and posts the result to the loader's handler.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;

final class ImageLoaderRunnable implements Runnable {
	final AsyncImageLoader loader;

	ImageLoaderRunnable(AsyncImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		// Locking on the runnable means two threads running it drain the queue one at a time.
		synchronized (this) {
			// Runs until the queue is empty; the thread then ends, leaving loadImage a new one to
			// start, as a request added after the last look at the queue needs.
			while (true) {
				ImageRequest request;
				// The queue is locked only while taking a request, so downloads run without
				// blocking code that adds to it.
				synchronized (this.loader.requestQueue) {
					if (this.loader.requestQueue.size() <= 0) {
						// Replaced while the queue is still locked and before this thread stops,
						// so the loader holds a new unstarted thread for the next request.
						this.loader.loaderThread = new Thread(this);
						break;
					}
					// Takes from the front, so requests are served oldest first.
					request = (ImageRequest) this.loader.requestQueue.remove(0);
				}

				// Check if bitmap is already cached
				if (this.loader.cache.containsBitmap(request.url) &&
						this.loader.cache.getBitmap(request.url) != null) {
					// Post cache hit runnable to handler
					Runnable cacheHitPost = new CacheHitRunnable(this, request);
					this.loader.handler.post(cacheHitPost);
				} else {
					// Download bitmap from URL
					Bitmap downloadedBitmap = BitmapDownloader.download(request.url);

					// A failed download posts nothing, so that request's callback is never called.
					if (downloadedBitmap != null) {
						// Cache the downloaded bitmap
						this.loader.cache.putBitmap(request.url, downloadedBitmap);

						// Post display runnable to handler
						Runnable displayPost = new ShowBitmapRunnable(this, request, downloadedBitmap);
						this.loader.handler.post(displayPost);
					}
				}
			}
		}
	}
}
