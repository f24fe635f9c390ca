/*
 * Wraps one service reference fixed at construction; every getService call returns that same
 * instance, with no copying or marshalling involved.
 */
package com.mivorio.dev86290.app251181;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of a service that runs in the app's own process: a bound client gets the service itself
 * through getService and casts it to the service's class.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
