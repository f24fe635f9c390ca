/*
 * Three levels of audio focus, from none to fully held.
 */
package com.mivorio.dev86290.app251181;

/** Audio focus as AudioService holds it: none, lost for a while with ducking allowed, or held. */
public enum FocusState {
	NoFocus,
	Ducking,
	Focused
}
