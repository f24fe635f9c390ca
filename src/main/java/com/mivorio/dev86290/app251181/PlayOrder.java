/*
 * Whether moveToNext walks the tracks in order or picks at random.
 */
package com.mivorio.dev86290.app251181;

public enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE
}
