/*
 * Adapts a MemoryImageCache to Volley's ImageCache interface, the form ImageLoader needs for its
 * memory cache.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/** Makes the memory cache that Volley's ImageLoader keeps its bitmaps in. */
final class ImageCacheFactory {
	private ImageCacheFactory() {
	}

	static ImageLoader.ImageCache create() {
		// One new cache per call, captured by the returned adapter; separate calls share nothing.
		final MemoryImageCache cache = new MemoryImageCache();
		return new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				// MemoryImageCache.getBitmap needs a known url.
				return cache.containsBitmap(url) ? cache.getBitmap(url) : null;
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.putBitmap(url, bitmap);
			}
		};
	}
}
