/*
 * Listener for the panel's closing slide; only the end callback acts, and GONE hides the panel and
 * frees its layout space.
 */
package com.mivorio.dev86290.app251181;

import android.view.View;
import android.view.animation.Animation;

/** Hides the SlidingPanel when its closing slide ends. */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
	private final SlidingPanel panel;

	SlidingPanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
