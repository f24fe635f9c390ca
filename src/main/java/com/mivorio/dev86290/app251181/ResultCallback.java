/*
 * A single-method callback that carries a success flag and no error detail.
 */
package com.mivorio.dev86290.app251181;

/**
 * Told on the main thread whether a background task succeeded.
 */
interface ResultCallback {
	void onResult(boolean success);
}
