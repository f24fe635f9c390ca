/*
 * Two constants compared by identity; they carry no data or behaviour.
 */
package com.mivorio.dev86290.app251181;

/** What moves a playlist on: MANUAL is the user, COMPLETION the end of a track. */
public enum PlaylistTrigger {
	MANUAL,
	COMPLETION
}
