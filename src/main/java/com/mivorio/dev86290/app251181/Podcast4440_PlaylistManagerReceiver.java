/*
 * Applies the playlist manager's results to the Podcast4440 screen. A loaded or expanded playlist
 * replaces the screen's playlist and takes repeat OFF and the screen's play order. syncPlaylist
 * then matches it to the audio service, and it is rebound to the list; only a loaded playlist is
 * saved back. A playlist that could not be loaded triggers an expansion, and an expansion failure
 * hides the refresh indicator.
 */
package com.mivorio.dev86290.app251181;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4440_PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4440 podcast;

	public Podcast4440_PlaylistManagerReceiver(Podcast4440 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist is replaced, so it compares the service's playlist
			// with the screen's previous one. It is true when the service has no playlist or when
			// both are the same playlist.
			boolean switchingPlaylists = false;
			if (podcast.audioService != null) {
				switchingPlaylists = podcast.audioService.getPlaylist() == null ? true : podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
			}

			RepeatMode currentRepeatMode = RepeatMode.OFF;
			PlayOrder currentPlayOrder = podcast.getPlaybackOrder();

			// A missing extra leaves the screen unchanged.
			Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST");
			if (loadedPlaylist != null) {
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(currentRepeatMode);
				podcast.playlist.setPlayOrder(currentPlayOrder);

				syncPlaylist(podcast.audioService, podcast.playlist);

				podcast.bindListAdapter(podcast.getListView());
				podcast.savePlaylist();

				//keep the service on the new playlist
				if (switchingPlaylists == true) {
					// audioService is non-null here, since switchingPlaylists can only be true
					// when the service existed.
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshQueue();
				}

				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean switchingPlaylists = false;
			if (podcast.audioService != null) {
				switchingPlaylists = podcast.audioService.getPlaylist() == null ? true : podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
			}

			RepeatMode currentRepeatMode = RepeatMode.OFF;
			PlayOrder currentPlayOrder = podcast.getPlaybackOrder();

			Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST");
			if (expandedPlaylist != null) {
				podcast.playlist = expandedPlaylist;
				podcast.playlist.setRepeatMode(currentRepeatMode);
				podcast.playlist.setPlayOrder(currentPlayOrder);

				syncPlaylist(podcast.audioService, podcast.playlist);

				podcast.bindListAdapter(podcast.getListView());

				//keep the service on the new playlist
				if (switchingPlaylists == true) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshQueue();
				}

				podcast.invalidateOptionsMenu();
			}

			// Hidden even when the broadcast carried no playlist.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// no action needed
		} else if ("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status must be a CacheStatus constant name; only ERROR_EXPANDING changes the
				// screen.
				CacheStatus cacheStatus = CacheStatus.valueOf(status);
				switch (cacheStatus) {
					case ERROR_EXPANDING:
						podcast.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Puts the playlist into the service after aligning its current index and playback state with
	 * what the service is playing.
	 */
	private void syncPlaylist(AudioService service, Playlist playlist) {
		if ((service != null) && (playlist != null)) {
			Playlist currentPlaylist = service.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.isLoggingEnabled();
				if (currentPlaylist.isSameInstance(podcast.playlist) == false) {
					// A service playing a different playlist keeps it: the method returns without
					// handing over the new one.
					if (currentPlaylist.isSamePlaylist(playlist) == false) {
						return;
					}

					//find the track the service is on in the new playlist
					int indexInSelected = currentPlaylist.getCurrentIndex();
					// The old index is kept only if it still points at the item the service plays.
					// Otherwise the playing item is found in the new playlist by item, then by
					// URI. Example: the service's index is 3 but the track now sits at 5, so
					// indexOfItem gives 5.
					if ((indexInSelected == -1)
						|| !AudioItem.isSameItem(currentPlaylist.getItem(indexInSelected), service.getCurrentItem())) {
						AudioItem playingItem = service.getCurrentItem();
						if (playingItem != null) {
							indexInSelected = playlist.indexOfItem(playingItem);
							if (indexInSelected == -1) {
								indexInSelected = playlist.indexOfUri(playingItem.getUri());
							}
						} else {
							indexInSelected = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's own index
					// untouched.
					if (playlist.isValidIndex(indexInSelected) == true) {
						playlist.setCurrentIndex(indexInSelected);
					}
				}

				playlist.restoreState(service.getPlaybackState());
			}

			//set the playlist into the service
			service.setPlaylist(playlist);
			service.refreshQueue();
			// The service learns on each hand-over whether external storage is available for
			// caching.
			service.setCacheAvailable(ExternalStorage.isAvailable());
		}
	}
}
