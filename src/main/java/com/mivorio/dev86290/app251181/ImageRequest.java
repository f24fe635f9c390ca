package com.mivorio.dev86290.app251181;

final class ImageRequest {
	public ImageCallback callback;
	final AsyncImageLoader loader;
	public String url;

	private ImageRequest(AsyncImageLoader loader) {
		this.loader = loader;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	ImageRequest(AsyncImageLoader loader, byte unused) {
		this(loader);
	}
}
