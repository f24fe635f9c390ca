/*
 * Posted to the loader's handler when a drawable is already cached. At run time it reads the cache
 * again and delivers only if the entry is still there and the request still has a target.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.drawable.Drawable;

final class DeliverCachedDrawableRunnable implements Runnable {
	final LoaderRunnable worker;
	final LoadRequest request;
	
	DeliverCachedDrawableRunnable(LoaderRunnable worker, LoadRequest request) {
		this.worker = worker;
		this.request = request;
	}
	
	@Override
	public final void run() {
		if (this.request.target != null) {
			final Drawable drawable = this.worker.loader.cache.getDrawable(this.request.position);
			
			if (drawable != null) {
				this.request.target.onDrawableLoaded(drawable);
			}
		}
	}
}
