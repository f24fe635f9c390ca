/*
 * Runs the blocking fetch in loadStats on AsyncTask's background thread and delivers the result on
 * the main thread in onPostExecute. Every failure path returns StreamStats.empty(), so the
 * listener never receives null. Cancelling drops the listener, so a late result reaches no one.
 */
package com.mivorio.dev86290.app251181;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the SHOUTcast-style status page (7.html beside the stream) of a live stream and hands
 * its stats to the listener; a server that doesn't answer, or a page that can't be read, gives
 * StreamStats.empty().
 */
public final class TrackInfoLoader extends AsyncTask<String, Void, StreamStats> implements TrackInfoTask {
	/**
	 * Applied to both connecting and reading, so a silent server ends the task after about 10 s
	 * per step.
	 */
	static final int TIMEOUT_MS = 10000;

	/**
	 * Not final because onCancelled clears it.
	 */
	private StreamStatsListener listener;

	public TrackInfoLoader(StreamStatsListener listener) {
		this.listener = listener;
	}

	static StreamStats loadStats(String streamUrl) {
		String statusUrl = NetworkUtils.resolveUrl("7.html", streamUrl);
		// A zero-length address makes no request.
		if (statusUrl.length() == 0) {
			return StreamStats.empty();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(statusUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// A SHOUTcast server sends the stream itself to clients that are not browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Any answer other than 200 gives empty stats without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamStats.empty();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[1024];
			// Stops once 8192 bytes are held; a last 1024-byte read can take the body to at most
			// 9215 bytes.
			for (int n; body.size() < 8192 && (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Tags are stripped before parsing, e.g. "<body>12,1,20,100,9,128,Song</body>" becomes
			// "12,1,20,100,9,128,Song".
			StreamStats stats = StreamStats.parse(body.toString("UTF-8").replaceAll("<[^>]*>", ""));
			return stats != null ? stats : StreamStats.empty();
		} catch (IOException e) {
			return StreamStats.empty();
		} finally {
			// Runs on every path, including the early returns, so the connection is always
			// released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected final StreamStats doInBackground(String... urls) {
		return loadStats(urls[0]);
	}

	@Override
	protected final void onCancelled() {
		// Drops the reference so a cancelled task holds no listener.
		listener = null;
	}

	@Override
	protected final void onPostExecute(StreamStats stats) {
		// Checks both because the task may be cancelled between the background work ending and
		// this call.
		if (!isCancelled() && listener != null) {
			listener.onStreamStatsChanged(stats);
		}
	}
}
