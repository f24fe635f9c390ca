/*
 * Connects the podcast screen to the audio cache service. On connect it stores the service, asks
 * it to load the named cache file, hands it to the list adapter and refreshes the list. On
 * disconnect it clears both references.
 */
package com.mivorio.dev86290.app251181;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast4440 podcast;

    CacheServiceConnection(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCache("Podcast4440_cache.dat");
        // Marks the cache available only when the audio service is bound and already holds the
        // same playlist as the screen.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setCacheAvailable(true);
        }
        TrackListAdapter adapter = (TrackListAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(this.podcast.audioCacheService);
        }
        this.podcast.refreshList();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        this.podcast.audioCacheService = null;
        TrackListAdapter adapter = (TrackListAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }
}
