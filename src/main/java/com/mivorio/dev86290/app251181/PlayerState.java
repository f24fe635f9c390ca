/*
 * Four player states; Playlist parcels them by name.
 */
package com.mivorio.dev86290.app251181;

/** State of the player as a playlist and the services report it; the names travel as strings in broadcasts. */
public enum PlayerState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
