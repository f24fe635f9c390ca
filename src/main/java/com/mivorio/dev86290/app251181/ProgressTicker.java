/*
 * Repeats a tick on the constructing thread's Looper every 500 ms while running is true.
 */
package com.mivorio.dev86290.app251181;

import android.os.Handler;

/**
 * Runs a tick every delay milliseconds while running is set. The caller posts runnable to start
 * and removes it to stop; each tick posts the next one while running is still set.
 */
final class ProgressTicker {
	final Handler handler = new Handler();
	final long delay = 500L;
	final Runnable runnable;
	boolean running;

	ProgressTicker(final Runnable tick) {
		this.runnable = new Runnable() {
			@Override
			public void run() {
				tick.run();
				// Clearing running ends the chain after the current tick.
				if (running) {
					handler.postDelayed(this, delay);
				}
			}
		};
	}
}
