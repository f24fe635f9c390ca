/*
 * Tells whether the cache's external storage can be used, by delegating to FileUtils.
 */
package com.mivorio.dev86290.app251181;

/**
 * The external storage that holds the download cache.
 */
public final class ExternalStorage {
	/** True while the storage is mounted for writing. */
	public static boolean isAvailable() {
		return FileUtils.isStorageMounted();
	}
}
