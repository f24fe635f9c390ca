/*
 * Has a single constant, whose name is written to and read from playlist files.
 */
package com.mivorio.dev86290.app251181;

/** How a playlist is loaded: MANUAL is the app building it itself from its definition. */
public enum PlaylistLoadMode {
	MANUAL
}
