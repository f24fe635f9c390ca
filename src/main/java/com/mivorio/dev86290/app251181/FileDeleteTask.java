/*
 * Deletes files on AsyncTask's background thread and hands the combined outcome to a
 * ResultCallback on the main thread.
 */
package com.mivorio.dev86290.app251181;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then tells the callback whether all of them went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final ResultCallback callback;

	FileDeleteTask(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			// &= does not short-circuit, so every file is tried even after one fails; an empty
			// list of paths gives true.
			deleted &= new File(path).delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onResult(deleted);
	}
}
