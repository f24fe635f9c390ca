/*
 * Counts the bytes read for one download and reports progress to its FileDownloader until finished
 * is set.
 */
package com.mivorio.dev86290.app251181;

final class FileDownloadListener implements DownloadProgressListener {
	private long downloadedBytes;
	volatile boolean finished;
	final FileDownloader downloader;
	private String fromUri;

	FileDownloadListener(FileDownloader fileDownloader, String fromUri) {
		this.downloader = fileDownloader;
		this.fromUri = fromUri;
	}

	@Override
	public final boolean onProgress(long totalBytes) {
		// Once finished is set, no more progress is broadcast, and the returned true tells the
		// caller to stop.
		if (!this.finished) {
			this.downloader.broadcastProgress(this.fromUri, this.downloadedBytes, totalBytes);
		}
		return this.finished;
	}

	@Override
	public final void onBytesRead(long bytesDownloaded) {
		// Adds up across calls, so onProgress always reports the running total.
		this.downloadedBytes += bytesDownloaded;
	}
}
