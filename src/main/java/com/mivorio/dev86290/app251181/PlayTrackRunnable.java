/*
 * Runnable that asks the service to play the given source when it runs.
 */
package com.mivorio.dev86290.app251181;

final class PlayTrackRunnable implements Runnable {
	final AudioService service;
    final String source;

    PlayTrackRunnable(AudioService service, String source) {
		this.service = service;
        this.source = source;
	}

    @Override
    public final void run() {
    	this.service.playSource(this.source);
    }
}
