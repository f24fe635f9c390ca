/*
 * Shadows WallpaperManager.setBitmap so that the bitmap the app sets stays in a static field,
 * where PhotoFeedTest compares it with the shown photo.
 */
package com.mivorio.dev86290.app251181;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part: the wallpaper service keeps the bitmap that the app sets, for a test to read.
 * Robolectric's own shadow of WallpaperManager names a class that SDK 35's android-all doesn't hold.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {
	static Bitmap bitmap;

	@Implementation
	protected void setBitmap(Bitmap set) {
		bitmap = set;
	}
}
