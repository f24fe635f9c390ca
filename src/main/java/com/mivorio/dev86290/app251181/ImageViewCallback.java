/*
 * Puts a loaded drawable into an ImageView, held by a soft reference so a pending load does not
 * keep the view alive.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback implements ImageCallback {
	private final String expectedTag;
	private final SoftReference viewRef;

	public ImageViewCallback(ImageView imageView, String tag) {
		this.viewRef = new SoftReference(imageView);
		this.expectedTag = tag;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		ImageView imageView = (ImageView) this.viewRef.get();
		if (imageView != null) {
			String currentTag = (String) imageView.getTag();
			// A reused view whose tag now names another image is left alone; an untagged view
			// always takes the drawable, and tags compare ignoring case.
			if (currentTag == null || currentTag.equalsIgnoreCase(this.expectedTag)) {
				imageView.setImageDrawable(drawable);
			}
		}
	}
}
