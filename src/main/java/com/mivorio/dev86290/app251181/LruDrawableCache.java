/*
 * DrawableCache backed by Picasso's LruCache. It stores each drawable as a Bitmap keyed by its
 * position as a decimal string, so position 12 becomes the key "12".
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
	private WeakReference contextRef = null;
	private final LruCache lruCache;
	
	public LruDrawableCache(Context context) {
		this.lruCache = new LruCache(context);
		this.contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable getDrawable(int position) {
		// A new BitmapDrawable is built on each call. Null comes back if the bitmap is absent or
		// the context was collected.
		final Bitmap bitmap = (this.lruCache.get(Integer.toString(position)));
		final Context context = ((this.contextRef != null) ? (Context) this.contextRef.get() : null);
		final Resources resources = ((context != null) ? context.getResources() : null);
		
		return (((bitmap == null) || (resources == null)) ? null : new BitmapDrawable(resources, bitmap));
	}

	@Override
	public final void putDrawable(int position, Drawable drawable) {
		Bitmap bitmap = null;
				
		// A BitmapDrawable's own bitmap is stored as it is. Any other drawable, which must not be
		// null, is drawn into a new ARGB_8888 bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		}
		else {
			int width = drawable.getIntrinsicWidth();				
			// A size of zero or less becomes 1, so an intrinsic size of -1 by 48 gives a 1 by 48
			// bitmap.
			if (width <= 0) {
				width = 1;
			}
			
			int height = drawable.getIntrinsicHeight();				
			if (height <= 0) {
				height = 1;
			}
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(bitmap);					
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			
			drawable.draw(canvas);
		}
		
		if (bitmap != null) {
			this.lruCache.set(Integer.toString(position), bitmap);
		}
	}

	@Override
	public final boolean containsDrawable(int position) {
		return (this.lruCache.get(Integer.toString(position)) != null);
	}
}
