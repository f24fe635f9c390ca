/*
 * Callback contract between FileFetcher's read loop and whatever tracks or cancels a download.
 */
package com.mivorio.dev86290.app251181;

/**
 * Follows a transfer: each read is reported to onBytesRead, then onProgress gets the total length
 * (0 when unknown) and stops the transfer by returning true.
 */
interface DownloadProgressListener {
	void onBytesRead(long bytes);

	boolean onProgress(long totalBytes);
}
