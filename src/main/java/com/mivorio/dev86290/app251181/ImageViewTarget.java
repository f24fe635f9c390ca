/*
 * Sets a loaded drawable on an ImageView held through a soft reference, but only while the view's
 * tag is still the Integer tagId.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableTarget {

	private final SoftReference imageRef;
	private final int tagId;
	
	public ImageViewTarget(ImageView view, int tagId) {
		this.imageRef = new SoftReference(view);
		this.tagId = tagId;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		final ImageView view = (ImageView) this.imageRef.get();
		
		if (view != null) {
			final Object tag = view.getTag();
			
			if (tag != null) {
				if (tag instanceof Integer) {
					final Integer i = (Integer) tag;
					
					// A view re-tagged for another id drops this delivery: a view tagged 3 and
					// then 7 ignores a late drawable for 3. Clearing the tag turns any second
					// delivery for this id into a no-op.
					if (i.intValue() == this.tagId) {
						view.setTag(null);
						view.setImageDrawable(drawable);
					}
				}
			}
		}
	}
}
