/*
 * Runs each save on the IntentService worker thread. The map arrives as a Parcelable extra and is
 * written in AudioCacheMap's binary form. The reply, limited to this package, names the file but
 * carries no map. The loader reads the same file format and reuses the extra keys defined here.
 */
package com.mivorio.dev86290.app251181;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is given to the named file in the app's private storage and answers
 * SAVED, or ERROR when the file can't be written.
 */
public class AudioCacheSaver extends IntentService {
	public static final String BROADCAST_SAVED = "com.mivorio.dev86290.app251181.AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app251181.AudioCacheSaver.broadcast.ERROR";
	static final String EXTRA_FILENAME = "com.mivorio.dev86290.app251181.extra.FILENAME";
	static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev86290.app251181.extra.AUDIO_CACHE";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		Intent reply = new Intent(BROADCAST_SAVED);
		try {
			// MODE_PRIVATE truncates the file, so each successful save replaces the whole map from
			// the previous save.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
			try {
				cache.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			reply.setAction(BROADCAST_ERROR);
		}
		reply.setPackage(getPackageName());
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(reply);
	}
}
