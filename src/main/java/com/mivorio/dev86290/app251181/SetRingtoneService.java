/*
 * Runs each request on the IntentService worker thread, one intent at a time, so the network and
 * file work stay off the main thread. Extras and result actions share the PREFIX namespace. The
 * source is opened first, the copy is written, and only after a complete copy does the file become
 * the default sound; one broadcast always ends the request.
 */
package com.mivorio.dev86290.app251181;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes an episode the ringtone, notification or alarm sound (what Podcast4440.startSetRingtone
 * hands it): copies the item's file, an asset of the playlist's folder or its URL, to the public
 * folder of that type and sets it as the type's default; answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Namespaces the extra keys read here and the action names of the result broadcasts.
	 */
	private static final String PREFIX = "com.mivorio.dev86290.app251181.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// An intent with no type extra sets the ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Starts as the success answer and is replaced only when an IOException is caught.
		Intent result = new Intent(PREFIX + "RINGTONE_SET");
		try {
			String url = item.getUrl();
			String name = url.substring(url.lastIndexOf('/') + 1);
			// Asset paths are joined with the playlist folder, e.g. folder "pod" and url "ep1.mp3"
			// open "pod/ep1.mp3"; a null or zero-length folder opens the url as given.
			InputStream in = item.isAsset()
				? getAssets().open((folder != null && folder.length() > 0) ? folder + "/" + url : url)
				: new URL(url).openStream();
			// Alarm goes to Alarms and notification to Notifications; any other type goes to
			// Ringtones.
			File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM
				? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
				? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
			dir.mkdirs();
			// FileOutputStream truncates an existing file of the same name, so a second run
			// replaces the earlier copy.
			File file = new File(dir, name);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			// Runs only after the copy loop finished without an exception, so the default never
			// points at a half-written file.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
		} catch (IOException e) {
			result = new Intent(PREFIX + "ERROR");
			result.putExtra("com.mivorio.dev86290.app251181.extra.ERROR_MESSAGE", e.getMessage());
		}
		sendBroadcast(result);
	}
}
