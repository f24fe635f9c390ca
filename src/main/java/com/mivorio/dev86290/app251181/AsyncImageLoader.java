package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

public class AsyncImageLoader {
	// Private constructor with dependency injection pattern
	private AsyncImageLoader(ImageCache cache) {
		this.cache = cache;

		// Initialize request queue
		requestQueue = new ArrayList<ImageRequest>();
	}

	// Factory method - creates loader with default cache
	public static AsyncImageLoader create() {
		// Create the loader with a MemoryImageCache
		AsyncImageLoader loader = new AsyncImageLoader(new MemoryImageCache());

		// Return the created instance
		return loader;
	}

	// Public method to load an image asynchronously
	public final Drawable loadImage(String imageUrl, ImageCallback callback) {
		// Check if image is already cached
		if (this.cache.containsBitmap(imageUrl)) {
			// Soft references can be cleared, so a known key may still yield null; in that case
			// the image is loaded again.
			Bitmap cachedBitmap = this.cache.getBitmap(imageUrl);

			// Return cached image if available
			if (cachedBitmap != null) {
				return new BitmapDrawable(cachedBitmap);
			}
		}

		// Image not in cache - create new request
		ImageRequest newRequest = new ImageRequest(this);
		newRequest.url = imageUrl;
		newRequest.callback = callback;

		// Add request to queue; the queue's lock keeps this in step with the loader thread
		synchronized (this.requestQueue) {
			this.requestQueue.add(newRequest);

			// Check loader thread state and start/restart if needed
			Thread.State threadState = this.loaderThread.getState();

			if (threadState == Thread.State.NEW) {
				// Thread is new - start it
				this.loaderThread.start();
			} else if (threadState == Thread.State.TERMINATED) {
				// Thread terminated - create new one and start it
				this.loaderThread = new Thread(this.loaderRunnable);
				this.loaderThread.start();
			}
		}

		// Return null since image will be loaded asynchronously
		return null;
	}

	// Private fields
	private static final String TAG = AsyncImageLoader.class.getName();
	/**
	 * Handler() binds to the looper of the constructing thread; all callbacks are posted there.
	 */
	final Handler handler = new Handler();
	final ImageCache cache;
	/**
	 * Appended to by loadImage and drained by the loader thread, each holding its lock.
	 */
	final ArrayList requestQueue;
	private final ImageLoaderRunnable loaderRunnable = new ImageLoaderRunnable(this);
	Thread loaderThread = new Thread(this.loaderRunnable);
}
