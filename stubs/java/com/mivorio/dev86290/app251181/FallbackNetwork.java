// Stand-in for a fallback ad-network wrapper: has no layout and shows no ad.
package com.mivorio.dev86290.app251181;

import android.view.View;

class FallbackNetwork {
	AdNetworkListener listener;
	boolean active;

	int getLayoutResId() {
		return 0;
	}

	void showIn(View view) {
	}
}
