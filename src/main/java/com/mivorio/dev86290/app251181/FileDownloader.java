/*
 * Downloads a URI to a file for each queued intent on an IntentService worker thread and reports
 * each stage by broadcast. A cancel is handled at once in onStartCommand on the main thread, which
 * sets the shared cancelled flag and marks the active FileDownloadListener finished.
 * onHandleIntent reads the extras, calls downloadFile, then reports CANCELLED or DOWNLOADED.
 * downloadFile resolves the target, holds a Wi-Fi lock and hands the fetch to FileFetcher.
 */
package com.mivorio.dev86290.app251181;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Volatile because a cancel or onDestroy writes it on the main thread while the worker thread
	 * reads it after the fetch.
	 */
	private volatile boolean cancelled;
	/**
	 * Listener of the latest fetch, kept so that a cancel or onDestroy can set its finished flag.
	 */
	FileDownloadListener progressListener;
	private volatile String currentUri;
	
	public FileDownloader() {
		super("FileDownloader");
	}
	
	@Override
	public void onDestroy() {
		cancelled = true;
		if (progressListener != null) {
			progressListener.finished = true;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if  (action != null && action.equals(ACTION_CANCEL)) {
				// An empty URI is ignored because the length test fails; any other URI must equal
				// currentUri to cancel.
				String uri = intent.getStringExtra(EXTRA_FROM_URI);
				// A cancel without a URI cancels whatever is currently downloading
				if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
					cancelled = true;
					if (progressListener != null) {
						progressListener.finished = true;
					}
					broadcastCancelled(currentUri);
					stopSelf();
				}
			}
		}

		// Every intent, cancels included, is queued for onHandleIntent by the base class.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was already acted on in onStartCommand; queued, it has nothing to download.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		currentUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		// A missing source or target yields an ERROR broadcast, whose URI may be null, and nothing
		// is fetched.
		if (currentUri == null || toPath == null) {
			broadcastError(currentUri, "Invalid Parameters");
		} else {
				File download = downloadFile(
						currentUri,
						toPath,
						acceptHeader,
						unacceptableTypes,
						overwrite);
				// Cancellation is checked first, so a stopped fetch reports CANCELLED even if a
				// file came back; a null result means an ERROR was already sent.
				if (cancelled) {
					broadcastCancelled(currentUri);
				} else if (download != null) {
					boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
					Intent downloaded = new Intent();
					downloaded.setAction(BROADCAST_DOWNLOADED);
					downloaded.addCategory(Intent.CATEGORY_DEFAULT);
					downloaded.putExtra(EXTRA_FROM_URI, currentUri);
					downloaded.putExtra(EXTRA_TO_PATH, download.getAbsolutePath());
					downloaded.putExtra(EXTRA_AUTOPLAY, autoPlay);
					sendBroadcast(downloaded);
				}
		}
	}
	
	/**
	 * Returns the target file after a fetch, the existing file when overwrite is off, or null on
	 * bad arguments or an IOException.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableTypes, boolean overwrite) {
		if (fromUri == null || toPath == null) {
			return null;
		}
		File saveAs = new File(toPath);
		// A directory target gets a name guessed from the URI: the directory /sdcard/Music and a
		// URI ending in song.mp3 give /sdcard/Music/song.mp3.
		if (saveAs.isDirectory()) {
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null) {
				throw new IllegalArgumentException("Could not determine filename.");
			}
			saveAs = new File(saveAs, filename);
		}
		// The existing file is returned without fetching, and onHandleIntent still reports it as
		// DOWNLOADED.
		if (!overwrite && saveAs.exists()) {
			return saveAs;
		}
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiManager.WifiLock wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (wifiLock != null) {
				// Not reference counted, so the single release in finally frees the lock however
				// many times it was acquired.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException ex) {
					ex.printStackTrace();
				}
			}
			String toPathFull = saveAs.getAbsolutePath();
			Intent intent = new Intent();
			intent.setAction(BROADCAST_DOWNLOADING);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FROM_URI, fromUri);
			intent.putExtra(EXTRA_TO_PATH, toPathFull);
			sendBroadcast(intent);
			FileDownloadListener listener;
			// Stored in the field before fetching so that a cancel arriving mid-download can reach
			// it.
			progressListener = listener = new FileDownloadListener(this, fromUri);
			FileFetcher.fetch(fromUri, saveAs, acceptHeader, unacceptableTypes, listener);
		} catch (IOException ex) {
			ex.printStackTrace();
			broadcastError(fromUri, ex.getMessage());
			return null;
		} finally {
			// Runs on success and on IOException alike, releasing the lock on every exit.
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		return saveAs;
	}


	
	private void broadcastError(String fromUri, String message) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	private void broadcastCancelled(String fromUri) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
		intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
		sendBroadcast(intent);
	}
	
	
	
	
	
	/**
	 * Broadcast actions for each stage, plus the action a caller sends to cancel; the extras below
	 * are keys shared by requests and broadcasts.
	 */
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.ERROR";
	public static final String ACTION_CANCEL = "com.mivorio.dev86290.app251181.FileDownloader.action.CANCEL";
	
	public static final String EXTRA_FROM_URI = "com.mivorio.dev86290.app251181.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev86290.app251181.extra.TO_PATH";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app251181.extra.ERROR_MESSAGE";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev86290.app251181.extra.AUTOPLAY";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev86290.app251181.extra.OVERWRITE";
	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev86290.app251181.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev86290.app251181.extra.TOTAL_BYTES";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev86290.app251181.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev86290.app251181.extra.ACCEPT_HEADER";
}
