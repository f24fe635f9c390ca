/*
 * Lists the download and playback states of a cached episode, each tied to a string resource that
 * getLabel resolves in the given context's locale.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;

/**
 * State of one cached episode: its download and its playback. The name travels in the
 * STATUS_CHANGE broadcast and the label shows on the episode screen.
 */
public enum CacheState {
	NONE(R.string.cache_state_none),
	READY(R.string.cache_state_ready),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	CANCELLED(R.string.cache_state_cancelled),
	ERROR(R.string.cache_state_error),
	STREAMING(R.string.cache_state_streaming),
	PLAYING(R.string.cache_state_playing),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped);

	/**
	 * String resource id, looked up on every getLabel call so a locale change shows at once.
	 */
	private final int labelId;

	CacheState(int labelId) {
		this.labelId = labelId;
	}

	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
