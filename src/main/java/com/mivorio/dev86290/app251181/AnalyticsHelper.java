/*
 * Holds one analytics tracker for the app, set up by initialize and used by the tracking methods,
 * which check both for a tracker and for the static enabled flag. While enabled is false,
 * initialize creates nothing and the tracking calls return without effect.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;

public final class AnalyticsHelper {

	private static boolean enabled = false;

	private com.google.analytics.tracking.android.ap analytics;
	private com.google.analytics.tracking.android.bn tracker;
	Context appContext;
	
	AnalyticsHelper() {
	}

	public static AnalyticsHelper getInstance() {
		return AnalyticsHolder.INSTANCE;
	}

	public final void initialize(Context context) {
		// Read before appContext is set, so the listener and exception handler are installed only
		// on a call that starts with no appContext and ends with a tracker.
		boolean firstInitialization = (this.appContext == null);
		
		if ((context != null) && enabled) {
			this.appContext = context.getApplicationContext();
			
			this.analytics = com.google.analytics.tracking.android.ap.a(context);
			this.tracker = this.analytics.a("UA-00000000-1");
			this.tracker.a(true);
            this.tracker.b("3.2.9");
		}
		
		if (firstInitialization && (this.tracker != null)) {
			this.setAnalyticsListener(new OptOutListener(this));

	        com.google.analytics.tracking.android.v.a().a(300);
			
	        // The existing default handler is captured and passed to the new one, which then
	        // replaces it for every thread.
	        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	        Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(this.tracker, com.google.analytics.tracking.android.v.a(), defaultHandler, this.appContext));
		}
	}
	
	public final void setAnalyticsListener(final com.google.analytics.tracking.android.as listener) {
        if (this.analytics != null) {
            this.analytics.a(listener);
        }
	}
	
	public final void trackScreen(String screenName) {
        if ((this.tracker != null) && enabled) {
            this.tracker.c(screenName);
        }
	}
	
	public final void trackEvent(final String category, final String action, final String label, final Long value) {
        if ((this.tracker != null) && enabled) {
        	// A null label is replaced by the package name, while an empty label is sent as it is.
        	String fixedLabel = (label == null ? "com.mivorio.dev86290.app251181" : label);
        	
            this.tracker.a(category, action, fixedLabel, value);
        }
	}
	
	public final void setOptOut(final boolean optOut) {
        if (this.analytics != null) {
        	this.analytics.b(optOut);
        }
	}
	
	public final void trackDefault() {
		this.trackEvent("", "", "", 0L);
	}
}
