/*
 * Fetches a URL over HTTP and decodes the body into a Bitmap, turning every failure into null.
 */
package com.mivorio.dev86290.app251181;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches and decodes an image; null when it can't be had. */
final class BitmapDownloader {
	private BitmapDownloader() {
	}

	static Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Covers malformed URLs, network errors and a connection that fails the
			// HttpURLConnection cast alike.
			return null;
		}
	}
}
