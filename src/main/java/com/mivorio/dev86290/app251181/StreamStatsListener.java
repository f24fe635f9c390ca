/*
 * Single-method listener; TrackInfoLoader never passes it null.
 */
package com.mivorio.dev86290.app251181;

/** Receives a live stream's status-page stats on the main thread; StreamStats.empty() when none. */
public interface StreamStatsListener {
	void onStreamStatsChanged(StreamStats stats);
}
