/*
 * Receives a loaded image, already wrapped as a Drawable.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.drawable.Drawable;

public interface ImageCallback {
	void onDrawableLoaded(Drawable drawable);
}
