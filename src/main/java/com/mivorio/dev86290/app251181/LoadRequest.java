package com.mivorio.dev86290.app251181;

/**
 * One queued load: the icon position to fetch and the target to notify.
 */
final class LoadRequest {
    public int position;
    public DrawableTarget target;
	final DrawableLoader loader;

	private LoadRequest(DrawableLoader loader) {
		this.loader = loader;
	}

	LoadRequest(DrawableLoader loader, byte ignored) {
		this(loader);
	}
}
