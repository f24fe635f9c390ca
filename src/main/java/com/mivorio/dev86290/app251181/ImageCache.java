/*
 * Url-keyed store of bitmaps that the image loader checks before queueing a fetch.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;

public interface ImageCache {
	Bitmap getBitmap(String url);

	void putBitmap(String url, Bitmap bitmap);

	boolean containsBitmap(String url);
}
