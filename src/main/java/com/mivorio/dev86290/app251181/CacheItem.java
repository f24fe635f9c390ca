/*
 * Plain record of one cached episode; the fields are package-private so code in this package
 * updates them directly, while outside code only reads the state and the download flag.
 */
package com.mivorio.dev86290.app251181;

/**
 * One entry of the cache: the episode's URL, its state, the saved play position and whether its
 * file was downloaded.
 */
public final class CacheItem {
	String url;
	CacheState state = CacheState.NONE;
	int position;
	boolean downloaded;

	CacheItem(String url) {
		this.url = url;
	}

	/** An entry for nothing: state NONE, not downloaded. */
	public static CacheItem empty() {
		return new CacheItem("");
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public CacheState getState() {
		return state;
	}
}
