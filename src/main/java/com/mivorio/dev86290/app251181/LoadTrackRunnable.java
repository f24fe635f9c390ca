/*
 * Runnable that loads the track with the given id on the service when it runs.
 */
package com.mivorio.dev86290.app251181;

final class LoadTrackRunnable implements Runnable {
	final AudioService service;
	final String id;
	
	LoadTrackRunnable(AudioService service, String id) {
		this.service = service;
		this.id = id;
	}
	
	@Override
	public final void run() {
		this.service.loadTrack(this.id);
	}
}
