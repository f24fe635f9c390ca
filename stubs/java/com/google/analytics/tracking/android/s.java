// Stand-in for Google Analytics v3's ExceptionReporter: reports nothing, hands the exception on to the previous handler.
package com.google.analytics.tracking.android;

import android.content.Context;

public class s implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	public s(bn tracker, v dispatcher, Thread.UncaughtExceptionHandler previous, Context context) {
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
