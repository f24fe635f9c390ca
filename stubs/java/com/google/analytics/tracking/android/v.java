// Stand-in for Google Analytics v3's dispatcher (GAServiceManager): there is nothing to dispatch.
package com.google.analytics.tracking.android;

public class v {
	private static final v instance = new v();

	public static v a() {
		return instance;
	}

	public void a(int dispatchPeriodSeconds) {
	}
}
