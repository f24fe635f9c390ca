/*
 * Reacts to the audio cache service's broadcasts on behalf of the Podcast4440 screen it holds.
 * Status changes and a loaded cache refresh the list adapter. A finished or already cached
 * download starts playback of that track when the intent asks for autoplay, and a deletion shows a
 * notice. Every path that names a file first confirms that the file's URI is in the screen's
 * current playlist. Cancel and error broadcasts are ignored.
 */
package com.mivorio.dev86290.app251181;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4440_AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast4440 podcast;

	public Podcast4440_AudioCacheServiceReceiver(Podcast4440 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app251181.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev86290.app251181.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev86290.app251181.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String currentFile = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
			if ((currentFile != null) && (currentFile.length() > 0)) {
				// Stays -1 when the screen has no playlist or the URI is not in it, and then
				// nothing plays.
				int foundIndex = -1;
				if (podcast.playlist != null) {
					foundIndex = podcast.playlist.indexOfUri(currentFile);
				}
				if (foundIndex != -1) {
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", false);
					if (autoPlay == true) {
						// With a bound service, the screen's playlist is pushed first so that the
						// track index in the play intent points into the same list. Without a
						// service, only the intents go out.
						if (podcast.audioService != null) {
							//sync play order, etc.
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.refreshQueue();
							podcast.audioService.setUserRequested(true);
						}
						Intent playIntent = new Intent("com.mivorio.dev86290.app251181.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev86290.app251181.extra.TRACK_INDEX", foundIndex);
						playIntent.putExtra("com.mivorio.dev86290.app251181.extra.PLAYER_TYPE", 2);
						podcast.startService(playIntent);
						// The service is started with the play intent and then bound, so the
						// screen can reach it afterwards.
						podcast.startAndBindAudio();
					}
				}
			}
		} else if ("com.mivorio.dev86290.app251181.AudioCache.broadcast.DELETED".equals(action)) {
			String currentFile = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
			if ((currentFile != null) && (currentFile.length() > 0)) {
				if (podcast.playlist != null && podcast.playlist.indexOfUri(currentFile) != -1) {
					Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev86290.app251181.AudioCache.broadcast.LOADED".equals(action)) {
			String name = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
			// Only this screen's cache file starts a sync; loads of other cache files are ignored.
			if (name != null && name.equals("Podcast4440_cache.dat")) {
				//start async task to sync playlist items to cache and update statuses
				podcast.cacheSyncTask = new CacheSyncTask(podcast);
				if (podcast.cacheSyncTask != null) {
					podcast.cacheSyncTask.execute();
				}

				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev86290.app251181.AudioCache.broadcast.CANCELLED".equals(action)) {
			// no action needed
		} else if ("com.mivorio.dev86290.app251181.AudioCache.broadcast.ERROR".equals(action)) {
			// no action needed
		}
	}
}
