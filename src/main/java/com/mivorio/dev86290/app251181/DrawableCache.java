/*
 * Position-keyed store of drawables, used by the loader to avoid reloading icons.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	public Drawable getDrawable(int position);
	public void putDrawable(int position, Drawable drawable);
	public boolean containsDrawable(int position);
}
