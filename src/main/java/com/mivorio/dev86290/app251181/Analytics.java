/*
 * Gates calls to the AnalyticsHelper singleton behind one static flag. init must run first so the
 * helper is ready, and while the flag is off, screen and event tracking are dropped rather than
 * queued.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;

/**
 * Static front of AnalyticsHelper for the screens. setEnabled, called when the analytics opt-out
 * changes, turns the event and screen calls on or off.
 */
final class Analytics {

	/**
	 * Shared by every caller and on by default, so tracking runs until an opt-out turns it off.
	 */
	private static boolean enabled = true;

	private Analytics() {
	}

	static void init(Context context) {
		AnalyticsHelper.getInstance().initialize(context);
	}

	static void setEnabled(Context context, boolean enable) {
		enabled = enable;
	}

	static void startSession(Context context, String screenName) {
		if (enabled) {
			AnalyticsHelper.getInstance().trackScreen(screenName);
		}
	}

	// The helper keeps no session, so there is nothing to close.
	static void endSession(Context context) {
	}

	static void trackEvent(String category, String action, String label) {
		if (enabled) {
			AnalyticsHelper.getInstance().trackEvent(category, action, label, null);
		}
	}

	// A null label is passed on; the helper replaces it with the package name.
	static void logEvent(String category, String action, String label) {
		trackEvent(category, action, label);
	}
}
