// Stand-in for the ad-network listener that AdNetworkManager implements: the calls a fallback network makes back.
package com.mivorio.dev86290.app251181;

import android.view.View;

interface AdNetworkListener {
	void showNextNetwork(View container);

	void resetFallbackIndex();
}
