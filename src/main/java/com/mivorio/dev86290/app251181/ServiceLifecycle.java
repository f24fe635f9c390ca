/*
 * Static hooks that screens call at their lifecycle points. resume, pause and release pass
 * straight to AdNetworkManager's static network methods, and the single networks instance is
 * shared by every screen that calls setup.
 */
package com.mivorio.dev86290.app251181;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The banner ad's part in the screens' lifecycle. setup attaches the app's banner (NullBannerAd)
 * to the screen's contentLayout, or lets AdNetworkManager try its fallback networks there when the
 * banner is not available; with ads off neither shows anything.
 */
final class ServiceLifecycle {
	/**
	 * Static, so every screen's fallback networks go through this one manager.
	 */
	private static final AdNetworkManager networks = new AdNetworkManager();

	private ServiceLifecycle() {
	}

	static void setup(Activity activity, LinearLayout contentLayout) {
		BannerAd banner = new NullBannerAd();
		// Without a layout there is nowhere to put an ad, so nothing is tried.
		if (contentLayout != null) {
			// attachTo runs only when isAvailable is true; the fallback networks are tried when
			// the banner is unavailable or when attaching it fails.
			if (!banner.isAvailable(activity) || !banner.attachTo(activity, contentLayout, null)) {
				networks.showNextNetwork(contentLayout);
			}
		}
	}


	static void resume(Activity activity) {
		AdNetworkManager.refreshNetworks();
	}

	static void pause() {
		AdNetworkManager.resetNetworks();
	}

	static void release() {
		AdNetworkManager.releaseNetworks();
	}

	// The banner needs nothing done when the screen starts, stops or is left.
	static void start() {
	}

	static void stop() {
	}

	static void handleBackPressed(Activity activity) {
	}
}
