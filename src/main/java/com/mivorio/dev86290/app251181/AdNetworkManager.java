/*
 * Picks the next fallback ad network and shows it inside a caller's view. It keeps its position in
 * static fields that every instance shares. showNextNetwork advances the shared index through
 * getNextFallbackNetwork, points the chosen network back at this manager, finds the network's view
 * inside the container by layout resource id, and asks the network to show itself there.
 * resetFallbackIndex moves the index back so the next search starts at slot 1 again. The only slot
 * that can yield a network is the LeadBolt one, which is created lazily and then reused.
 */
package com.mivorio.dev86290.app251181;

import android.view.View;

public final class AdNetworkManager implements AdNetworkListener {

	private static final boolean adsEnabled = false;
	
	private static final boolean testMode = false;
	
	/**
	 * Evaluates to 7 whether adsEnabled is true or false, because max(1, 7) and max(0, 7) are both
	 * 7. It is the last index a search tries.
	 */
	private static final int maxFallbackIndex = Math.max((adsEnabled ? 1 : 0), 7);
	/**
	 * Shared by all instances and advanced by one on every search, whether or not a network is
	 * found. Only resetFallbackIndex moves it back.
	 */
	private static int fallbackIndex = 0;
	private static int firstNetworkIndex = -1;
	private static int secondNetworkIndex = -1;
	private static int thirdNetworkIndex = -1;
	private static int fourthNetworkIndex = 0;
	private static int fifthNetworkIndex = -1;
	private static int sixthNetworkIndex = -1;
	private static int seventhNetworkIndex = -1;
	private static int eighthNetworkIndex = -1;
	private static int ninthNetworkIndex = -1;
	private static int tenthNetworkIndex = -1;
	private static int eleventhNetworkIndex = -1;
	private static int twelfthNetworkIndex = -1;
	private static int thirteenthNetworkIndex = -1;
	private static int fourteenthNetworkIndex = -1;

	private static AdNetwork primaryNetwork;
	private static NullBannerAd secondaryNetwork;
	private static TertiaryNetwork tertiaryNetwork;
	private static LeadBoltNetwork leadBoltNetwork;
	private static FifthAdNetwork fifthNetwork;
	private static SixthAdNetwork sixthNetwork;
	private static SeventhAdNetwork seventhNetwork;
	
	private static boolean loaded = false;
	
	// Each network is only looked up here; none of them is acted on.
	static void refreshNetworks() {
		if (primaryNetwork != null) {
			AdNetwork network = primaryNetwork;
		}
		if (secondaryNetwork != null) {
			NullBannerAd network = secondaryNetwork;
		}
		if (tertiaryNetwork != null) {
			TertiaryNetwork network = tertiaryNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltNetwork network = leadBoltNetwork;
		}
		if (fifthNetwork != null) {
			FifthAdNetwork network = fifthNetwork;
		}
		if (sixthNetwork != null) {
			SixthAdNetwork network = sixthNetwork;
		}
		if (seventhNetwork != null) {
			SeventhAdNetwork network = seventhNetwork;
		}
	}
	
	// Each network is only looked up here; none of them is acted on.
	static void resetNetworks() {
		if (primaryNetwork != null) {
			AdNetwork network = primaryNetwork;
		}
		if (secondaryNetwork != null) {
			NullBannerAd network = secondaryNetwork;
		}
		if (tertiaryNetwork != null) {
			TertiaryNetwork network = tertiaryNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltNetwork network = leadBoltNetwork;
		}
		if (fifthNetwork != null) {
			FifthAdNetwork network = fifthNetwork;
		}
		if (sixthNetwork != null) {
			SixthAdNetwork network = sixthNetwork;
		}
		if (seventhNetwork != null) {
			SeventhAdNetwork network = seventhNetwork;
		}
	}
	
	// Each network is only looked up here; none of them is acted on.
	static void releaseNetworks() {
		if (primaryNetwork != null) {
			AdNetwork network = primaryNetwork;
		}
		if (secondaryNetwork != null) {
			NullBannerAd network = secondaryNetwork;
		}
		if (tertiaryNetwork != null) {
			TertiaryNetwork network = tertiaryNetwork;
		}
		if (leadBoltNetwork != null) {
			LeadBoltNetwork network = leadBoltNetwork;
		}
		if (fifthNetwork != null) {
			FifthAdNetwork network = fifthNetwork;
		}
		if (sixthNetwork != null) {
			SixthAdNetwork network = sixthNetwork;
		}
		if (seventhNetwork != null) {
			SeventhAdNetwork network = seventhNetwork;
		}
	}
	
	/**
	 * Advances fallbackIndex by one and scans upward from there to maxFallbackIndex, returning the
	 * network for the first matching slot or null. While adsEnabled is false every index is
	 * skipped: starting from fallbackIndex 0, the scan tries 1 through 7, steps to 8, passes 7 and
	 * returns null.
	 */
	private static FallbackNetwork getNextFallbackNetwork() {
		FallbackNetwork network;
		
		int i = (AdNetworkManager.fallbackIndex + 1);
		AdNetworkManager.fallbackIndex = i;
		
		while (true) {
			if (i > AdNetworkManager.maxFallbackIndex) {
				network = null;
				break;
			}
			
			// -1 is the LeadBolt slot
			if (!AdNetworkManager.adsEnabled || (i != -1)) {
				i++;
				continue;
			}
			
			// The LeadBolt network is built on first use, and the same object is handed out
			// afterwards.
			if (AdNetworkManager.leadBoltNetwork == null) {
				AdNetworkManager.leadBoltNetwork = new LeadBoltNetwork();
			}
			network = AdNetworkManager.leadBoltNetwork;
			break;
		}
		
		return network;
	}
	
	@Override
	public final void showNextNetwork(View container) {
		// A null container does nothing, and the index is not advanced either.
		if ((container != null)) {
			final FallbackNetwork network = AdNetworkManager.getNextFallbackNetwork();
			final View v;
			
			if (network != null) {
				// The network is wired to this manager and marked active before its view is looked
				// up, so it stays active even when no view is found.
				network.listener = this;
				network.active = true;
			}
			
			v = ((network != null) ? ViewUtils.findView(container, network.getLayoutResId()) : null);
			
			if ((v != null)) {
				network.showIn(v);
			}
		}		
	}
	
	@Override
	public final void resetFallbackIndex() {
		fallbackIndex = 0;
	}
}
