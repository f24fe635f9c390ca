/*
 * One queued drawable load: the icon position, the receiving target and the owning loader.
 */
package com.mivorio.dev86290.app251181;

final class LoadRequest {
    public int position;
    public DrawableTarget target;
	final DrawableLoader loader;

	LoadRequest(DrawableLoader loader) {
		this.loader = loader;
	}
}
