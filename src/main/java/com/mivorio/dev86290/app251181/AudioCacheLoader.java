/*
 * Runs each load on the IntentService worker thread, which keeps file reading off the main thread.
 * Each request is one intent naming a file, and the reply broadcast, limited to this package,
 * carries back the file name and a map.
 */
package com.mivorio.dev86290.app251181;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the cache map from the named file in the app's private storage and answers LOADED with
 * it, or ERROR when the file can't be read. A file not written yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
	public static final String BROADCAST_LOADED = "com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
		AudioCacheMap cache = new AudioCacheMap();
		Intent reply = new Intent(BROADCAST_LOADED);
		if (getFileStreamPath(filename).exists()) {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try {
					cache.readFrom(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// On a read error the map may already hold the entries read before the failure,
				// and it is still attached to the ERROR reply.
				reply.setAction(BROADCAST_ERROR);
			}
		}
		reply.setPackage(getPackageName());
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(AudioCacheSaver.EXTRA_FILENAME, filename);
		reply.putExtra(AudioCacheSaver.EXTRA_AUDIO_CACHE, cache);
		sendBroadcast(reply);
	}
}
