/*
 * Drains the loader's queue in first-in, first-out order and delivers each requested icon through
 * the handler. A cached drawable is delivered directly; otherwise the icon is read from the
 * TypedArray and cached before it is delivered.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoaderRunnable implements Runnable {
	final DrawableLoader loader;
	
	LoaderRunnable(DrawableLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		// Holds this runnable's lock for the whole drain, so two threads running it cannot drain
		// the queue at the same time.
		synchronized (this) {
			while (this.loader.queue.size() > 0) {
				final LoadRequest request = (LoadRequest) this.loader.queue.remove(0);

				if (request != null) {
					if (this.loader.cache.containsDrawable(request.position) && (this.loader.cache.getDrawable(request.position) != null)) {
						this.loader.handler.post(new DeliverCachedDrawableRunnable(this, request));
					}
					else {
						final Context context = (this.loader.contextRef != null) ? (Context) this.loader.contextRef.get() : null;
						TypedArray typedArray = (this.loader.typedArrayRef != null) ? (TypedArray) this.loader.typedArrayRef.get() : null;
						
						// If the weakly held array was collected, it is obtained again from the
						// context's resources.
						if ((typedArray == null) && (context != null)) {
							this.loader.reloadTypedArray(context.getResources());
							
							if (this.loader.typedArrayRef != null) {
								typedArray = (TypedArray) this.loader.typedArrayRef.get();
							}
						}
						
						// The position must lie between 0 and length minus 1 and also below
						// 0x00FFFFFF. With 5 icons, position 5 is skipped and nothing is
						// delivered.
						if ((context != null) && (typedArray != null) && (request != null) && (request.position >= 0) && (request.position < 0x00FFFFFF) && (request.position < typedArray.length())) {
							try {
								// A missing resource or a null drawable ends this request
								// silently, with no delivery.
								final Drawable drawable = typedArray.getDrawable(request.position);
								
								if (drawable != null) {
									this.loader.cache.putDrawable(request.position, drawable);
									
									this.loader.handler.post(new DeliverDrawableRunnable(this, request, drawable));
								}
							}
							catch (Resources.NotFoundException ex) {							
							}
						}
					}
				}
			}
		}
	}
}
