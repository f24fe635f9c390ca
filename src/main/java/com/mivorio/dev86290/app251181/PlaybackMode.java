/*
 * Choice between streaming an episode and playing a downloaded copy.
 */
package com.mivorio.dev86290.app251181;

/**
 * How an episode is played: streamed from its URL, or downloaded to the cache and then played.
 */
enum PlaybackMode {
	STREAM,
	DOWNLOAD
}
