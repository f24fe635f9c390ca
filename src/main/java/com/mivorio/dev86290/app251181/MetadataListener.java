/*
 * Gets the stream's current title and station name; either may be empty.
 */
package com.mivorio.dev86290.app251181;

public interface MetadataListener {
	void onMetadataChanged(String title, String name);
}
