/*
 * Holds the state a LoaderRunnable works from: a drawable cache, a queue of LoadRequests, a
 * Handler for delivery, and weak references to the context and the icon TypedArray. Because the
 * TypedArray is held weakly it may be collected, in which case reloadTypedArray obtains it again.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DrawableLoader {
	final DrawableCache cache;
	final ArrayList queue;
	/**
	 * Bound to the looper of the thread that constructs the loader, so posted deliveries run on
	 * that thread.
	 */
	final Handler handler = new Handler();
	final LoaderRunnable worker = new LoaderRunnable(this);
	WeakReference contextRef = null;
	WeakReference typedArrayRef = null;
	private int iconArrayId = 0;
	
	Thread workerThread = new Thread(this.worker);
	
	DrawableLoader(final DrawableCache cache, final Context context) {
		this.cache = cache;
		this.queue = new ArrayList();
		this.iconArrayId = R.array.activity_icons;
		this.contextRef = new WeakReference(context);
		
		final Resources resources = context.getResources();
		
		if (resources != null) {
			this.typedArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
		}
	}
	
	public final void recycleTypedArray() {
		if (this.typedArrayRef != null) {
			final TypedArray typedArray = (TypedArray) this.typedArrayRef.get();
			
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}
	
	/**
	 * Recycles the current array first, so the old one is released before a new one is obtained
	 * from the same resource id.
	 */
	public final void reloadTypedArray(Resources resources) {
		this.recycleTypedArray();
		
		if (resources != null) {
			this.typedArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
		}
	}
}
