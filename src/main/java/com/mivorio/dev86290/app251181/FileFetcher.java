/*
 * Streams an HTTP response into a file, checking the status and MIME type first and letting a
 * progress listener cancel between reads.
 */
package com.mivorio.dev86290.app251181;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL to a file with an HTTP GET.
 */
final class FileFetcher {
	/**
	 * Sends the accept header, refuses a failed response and a response of an unacceptable MIME
	 * type, and reports each read to the listener, stopping when it asks. The body goes to a
	 * ".part" file that replaces saveAs only once complete, so a stopped or failed transfer leaves
	 * no partial file at saveAs.
	 */
	static void fetch(String url, File saveAs, String acceptHeader, Collection unacceptableTypes, DownloadProgressListener listener) throws IOException {
		// Temporary file beside the target; the outer finally deletes it in every case, which
		// after a successful rename finds nothing left.
		File part = new File(saveAs.getPath() + ".part");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (acceptHeader != null) {
				connection.setRequestProperty("Accept", acceptHeader);
			}
			// getResponseCode sends the request, so the Accept header has to be set before this
			// call.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server answered " + code + " for " + url);
			}
			String type = connection.getContentType();
			// The type before any ';' is compared case-sensitively, so the collection must hold
			// types as the server spells them.
			if (type != null && unacceptableTypes != null && unacceptableTypes.contains(type.split(";")[0].trim())) {
				throw new IOException("Unacceptable content type " + type + " for " + url);
			}
			// getContentLength gives -1 when the length is unknown; the listener sees 0 instead.
			long totalBytes = Math.max(connection.getContentLength(), 0);
			boolean stopped = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while (!stopped && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					listener.onBytesRead(count);
					stopped = listener.onProgress(totalBytes);
				}
			} finally {
				out.close();
				in.close();
			}
			// A stop returns normally without renaming, so callers learn of it only through their
			// own listener.
			if (!stopped && !part.renameTo(saveAs)) {
				throw new IOException("Unable to write " + saveAs);
			}
		} finally {
			connection.disconnect();
			part.delete();
		}
	}
}
