/*
 * Static helper that initializes the shared AnalyticsHelper with the context on every call, before
 * sending the default event.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;

/**
 * Registers an app start with AnalyticsHelper as its default event.
 */
final class StatsHelper {

	private StatsHelper() {
	}

	static void register(Context context) {
		AnalyticsHelper helper = AnalyticsHelper.getInstance();
		helper.initialize(context);
		helper.trackDefault();
	}
}
