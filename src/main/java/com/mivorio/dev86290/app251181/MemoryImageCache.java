/*
 * Keeps bitmaps in a HashMap behind soft references, so the garbage collector may free them under
 * memory pressure while their keys stay.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryImageCache implements ImageCache {
	private final HashMap softCache = new HashMap();

	@Override
	public final Bitmap getBitmap(String url) {
		SoftReference ref = (SoftReference) this.softCache.get(url);
		// Returns null once a bitmap has been collected, even though containsBitmap still reports
		// its url.
		return (Bitmap) ref.get();
	}

	@Override
	public final void putBitmap(String url, Bitmap bitmap) {
		SoftReference ref = new SoftReference(bitmap);
		this.softCache.put(url, ref);
	}

	@Override
	public final boolean containsBitmap(String url) {
		return this.softCache.containsKey(url);
	}
}
