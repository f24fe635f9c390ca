/*
 * Hands a freshly loaded drawable to the request's target on the handler's thread; a request whose
 * target is null is skipped.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {
	final LoaderRunnable worker;
	final LoadRequest request;
	final Drawable drawable;
	
	DeliverDrawableRunnable(LoaderRunnable worker, LoadRequest request, Drawable drawable) {
		this.worker = worker;
		this.request = request;
		this.drawable = drawable;
	}
	
	@Override
	public final void run() {
		if (this.request.target != null) {
			this.request.target.onDrawableLoaded(drawable);
		}
	}
}
