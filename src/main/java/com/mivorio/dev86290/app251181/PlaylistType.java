/*
 * Three track sources, whose constant names appear in resource arrays and playlist files. isLocal
 * is true only for ASSET, and isLiveStream only for STREAM.
 */
package com.mivorio.dev86290.app251181;

/**
 * Where a track comes from: a remote file (URI), an asset in the playlist's folder (ASSET) or a
 * live stream (STREAM). The names are the values of the track types resource array.
 */
public enum PlaylistType {
	URI,
	ASSET,
	STREAM;

	public final boolean isLocal() {
		return this == ASSET;
	}

	public final boolean isLiveStream() {
		return this == STREAM;
	}
}
