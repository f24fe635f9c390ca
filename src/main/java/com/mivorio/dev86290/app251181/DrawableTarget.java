/*
 * Receiver of a drawable once a load request completes.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
	public void onDrawableLoaded(Drawable drawable);
}
