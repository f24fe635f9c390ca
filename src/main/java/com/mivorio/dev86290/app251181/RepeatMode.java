/*
 * Three repeat settings, from off through one track to all tracks.
 */
package com.mivorio.dev86290.app251181;

public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
