/*
 * Fetches the current title and station name of an ICY-style audio stream in the background and
 * hands them to a MetadataListener in onPostExecute. The background step connects asking for
 * interleaved metadata, reads the station name from the headers, and finds the metadata interval
 * either in the response headers or by scanning the raw body for a header block. It then reads
 * past that many audio bytes, collects the one metadata block that follows and takes StreamTitle
 * from it. Nothing is reported if the task was cancelled or its listener cleared.
 */
package com.mivorio.dev86290.app251181;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask {
	private long connectStartTime;
	private MetadataListener listener;
	private long metadataStartTime;
	private String streamUrl;
	private long timeoutMs;
	/**
	 * Set when the task gives up on metadata early: playlist content, no interval found, or a
	 * timeout.
	 */
	private boolean skipped = false;

	public IcyMetadataTask(MetadataListener listener, long timeoutMs) {
		this.listener = listener;
		this.timeoutMs = timeoutMs;
	}

	private StreamMetadata fetchMetadata(String... urls) {
		StreamMetadata metadata = new StreamMetadata();
		InputStream inputStream = null;
		try {
			try {
				this.streamUrl = urls[0];
				this.connectStartTime = System.currentTimeMillis();
				URL url = new URL(this.streamUrl);
				URLConnection connection = url.openConnection();
				// Asks the server to interleave metadata blocks with the audio bytes.
				connection.setRequestProperty("Icy-MetaData", "1");
				connection.setRequestProperty("Connection", "close");
				connection.setRequestProperty("Accept", "*/*");
				connection.connect();
				Map<String, List<String>> headers = connection.getHeaderFields();
				inputStream = new BufferedInputStream(connection.getInputStream());
				// Only the first value of each header is used.
				if (headers.containsKey("icy-name")) {
					metadata.name = headers.get("icy-name").get(0);
				}
				int metaInt = -1;
				if (headers.containsKey("icy-metaint")) {
					metaInt = Integer.parseInt(headers.get("icy-metaint").get(0));
				} else {
					// Skip the metadata search when the connection matches one of the known content types
					int initialCapacity = M3uPlaylist.contentTypes.size() + PlsPlaylist.contentTypes.size() + AsxPlaylist.contentTypes.size() + XspfPlaylist.contentTypes.size();
					List combinedList = new ArrayList(initialCapacity);
					combinedList.addAll(M3uPlaylist.contentTypes);
					combinedList.addAll(PlsPlaylist.contentTypes);
					combinedList.addAll(AsxPlaylist.contentTypes);
					combinedList.addAll(XspfPlaylist.contentTypes);
					boolean hasKnownContentType = ConnectionUtils.hasContentType(connection, combinedList);
					if (hasKnownContentType) {
						skipped = true;
						return metadata;
					}
					// Some servers send ICY headers in the body, so the stream is read into a
					// 4096-character buffer until the blank line that ends a header block.
					CharRingBuffer buffer = new CharRingBuffer(4096);
					long startTime = System.currentTimeMillis();
					int byteCount = 0;
					while (true) {
						int byteVal = inputStream.read();
						if (byteVal == -1) {
							// End of stream reached
							break;
						}
						buffer.append((char) byteVal);
						if (buffer.endsWith("\r\n\r\n")) {
							break;
						}
						if (isCancelled()) {
							return metadata;
						}
						int currentByteCount = byteCount + 1;
						// The clock is checked only about every 32770 bytes; elapsed time counts
						// from the start of the scan, and a negative value from a clock change
						// also ends it.
						if (byteCount <= 32768) {
							byteCount = currentByteCount;
						} else {
							long elapsed = System.currentTimeMillis() - startTime;
							if (elapsed < 0 || elapsed >= this.timeoutMs) {
								// Timeout reached - no metadata found
								skipped = true;
								return metadata;
							}
							byteCount = 0;
						}
					}
					String headerString = buffer.toString();
					// The interval is the text after the colon up to that line's CRLF.
					Matcher matcher = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(headerString);
					if (matcher.find()) {
						metaInt = Integer.parseInt(matcher.group(2));
					}
				}
				if (metaInt == -1) {
					skipped = true;
					return metadata;
				}
				metadataStartTime = System.currentTimeMillis();
				StringBuilder metadataBuilder = new StringBuilder(4080);
				int index = 0;
				// 4080 is 255 times 16, the largest block one length byte can describe; it keeps
				// the loop going until the real length byte arrives.
				int length = 4080;
				while (true) {
					int byteValue = inputStream.read();
					if (byteValue == -1) {
						break;
					}
					index++;
					// Byte metaInt + 1 is the length byte, giving a block of that value times 16
					// bytes; with metaInt 8000 and a length byte of 2, bytes 8002 to 8033 are
					// collected.
					if (index == metaInt + 1) {
						length = byteValue * 16;
					}
					boolean inMetadataRange = index > metaInt + 1 && index <= metaInt + 1 + length;
					// Zero bytes pad the block and are dropped.
					if (inMetadataRange && byteValue != 0) {
						metadataBuilder.append((char) byteValue);
					}
					// Ends right after the block's last byte, index metaInt + 1 + length; a zero
					// length byte ends the loop straight away.
					if (index > metaInt + length || isCancelled()) {
						break;
					}
				}
				String rawMetadata = metadataBuilder.toString();
				Map<String, String> parsedMetadata = parseMetadata(rawMetadata);
				if (parsedMetadata.containsKey("StreamTitle")) {
					metadata.title = parsedMetadata.get("StreamTitle");
					metadata.title = metadata.title.trim();
				}
			} catch (MalformedURLException e) {
				// URL format error - ignore
			} catch (IOException e) {
				// Connection error - ignore
			}
			// URL and connection errors land here and return whatever was already filled in, which
			// may be only the name.
			return metadata;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Splits on semicolons and keeps entries of the form letters='value', with the value taken
	 * between the outer quotes; StreamTitle='A - B'; gives StreamTitle mapped to A - B.
	 */
	private static Map parseMetadata(String rawMetadata) {
		HashMap<String, String> metadataMap = new HashMap<>();
		String[] entries = rawMetadata.split(";");
		Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
		for (int i = 0; i < entries.length; i++) {
			Matcher matcher = pattern.matcher(entries[i]);
			if (matcher.find()) {
				metadataMap.put(matcher.group(1), matcher.group(2));
			}
		}
		return metadataMap;
	}

	public final void clearListener() {
		this.listener = null;
	}

	public final String getStreamUrl() {
		if (this.streamUrl != null) {
			return this.streamUrl;
		}
		return "";
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchMetadata((String[]) params);
	}

	@Override
	protected final void onCancelled() {
		// With the listener cleared no result is delivered, and getStreamUrl then returns the
		// empty string.
		this.listener = null;
		this.streamUrl = "";
		this.metadataStartTime = 0L;
	}

	@Override
	protected final void onPostExecute(Object result) {
		StreamMetadata metadata = (StreamMetadata) result;
		// Both empty strings are reported when no result object arrived.
		if (!isCancelled() && this.listener != null) {
			if (metadata != null) {
				this.listener.onMetadataChanged(metadata.title, metadata.name);
			} else {
				this.listener.onMetadataChanged("", "");
			}
		}
	}
}
