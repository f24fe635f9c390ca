/*
 * On each opt-out change, enables Analytics for the owner's app context when the user has not
 * opted out, and disables it otherwise.
 */
package com.mivorio.dev86290.app251181;

final class OptOutListener implements com.google.analytics.tracking.android.as {

	final AnalyticsHelper owner;
	
	OptOutListener(AnalyticsHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void a(boolean optOut) {
		Analytics.setEnabled(this.owner.appContext, !optOut);
	}
}
