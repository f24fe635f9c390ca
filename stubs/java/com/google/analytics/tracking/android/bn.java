// Stand-in for Google Analytics v3's Tracker: records nothing and sends nothing.
package com.google.analytics.tracking.android;

public class bn {
	public void a(boolean anonymizeIp) {
	}

	public void b(String appVersion) {
	}

	public void c(String screenName) {
	}

	public void a(String category, String action, String label, Long value) {
	}
}
