/*
 * Runnable that starts an animation on a view later, holding the view weakly so a queued run does
 * not keep it alive.
 */
package com.mivorio.dev86290.app251181;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;
	
	public AnimationStarter(View view, Animation animation) {
		this.viewRef = new WeakReference(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		final View view = (View) this.viewRef.get();
		final Animation animation = this.animation;
		
		// Skips the start if the view was collected, no animation was given, or the view is GONE.
		if ((view != null) && (animation != null) && (view.getVisibility() != View.GONE)) {
			view.startAnimation(animation);
		}
	}
}
