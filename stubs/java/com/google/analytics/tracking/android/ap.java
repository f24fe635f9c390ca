// Stand-in for Google Analytics v3's GoogleAnalytics singleton: sends nothing, keeps the opt-out flag.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap {
	private static ap instance;
	private as listener;
	private boolean optOut;

	public static synchronized ap a(Context context) {
		if (instance == null) {
			instance = new ap();
		}
		return instance;
	}

	public bn a(String trackingId) {
		return new bn();
	}

	public void a(as listener) {
		this.listener = listener;
	}

	public void b(boolean optOut) {
		boolean changed = (this.optOut != optOut);
		this.optOut = optOut;
		if (changed && (listener != null)) {
			listener.a(optOut);
		}
	}
}
