/*
 * Connects an episode screen to the audio cache service. On connect it loads the named cache file
 * and updates the episode's status from the cache for its track. It restores the saved playback
 * position unless the audio service is already on this exact track, then updates the download
 * menu.
 */
package com.mivorio.dev86290.app251181;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
    final Podcast4440_Episode episode;

    EpisodeCacheServiceConnection(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // Set before the null check, so the flag is true even when the binder yields no service.
        episode.cacheBound = true;
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCache("Podcast4440_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateStatusFromCache(item.getUrl());
                    if (episode.audioService != null) {
                        // Restoring is skipped only when the service holds this playlist at this
                        // track index, so the saved value does not override the live position.
                        if (!(episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.trackIndex)) {
                            episode.restoreSavedPosition(item.getUrl());
                        }
                    } else {
                        episode.restoreSavedPosition(item.getUrl());
                    }
                }
                // Runs even when the track index has no item.
                episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
