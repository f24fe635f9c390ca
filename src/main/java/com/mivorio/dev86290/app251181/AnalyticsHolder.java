/*
 * Creates the shared AnalyticsHelper once, when this holder class is first used.
 */
package com.mivorio.dev86290.app251181;

final class AnalyticsHolder {
	public static final AnalyticsHelper INSTANCE = new AnalyticsHelper();
}
