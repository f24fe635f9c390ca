/*
 * One pending image load: the url to fetch, the callback to notify and the owning loader.
 */
package com.mivorio.dev86290.app251181;

final class ImageRequest {
	public ImageCallback callback;
	final AsyncImageLoader loader;
	public String url;

	ImageRequest(AsyncImageLoader loader) {
		this.loader = loader;
	}
}
