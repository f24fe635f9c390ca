/*
 * Runnable that triggers the service's updateService when it runs.
 */
package com.mivorio.dev86290.app251181;

final class ServiceUpdateRunnable implements Runnable {
	final AudioService service;
	
	ServiceUpdateRunnable(AudioService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		this.service.updateService();
	}
}
