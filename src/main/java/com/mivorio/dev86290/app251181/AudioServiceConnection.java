/*
 * Connects the podcast screen to the audio service. On connect it stores the service, reconciles
 * the screen's playlist with the service's, then refreshes the list and the options menu. On
 * disconnect it only clears the bound flag.
 */
package com.mivorio.dev86290.app251181;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Podcast4440 podcast;

    AudioServiceConnection(Podcast4440 current) {
        podcast = current;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.audioBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the screen's own.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshQueue();
                podcast.audioService.setCacheAvailable(ExternalStorage.isAvailable());
            } else if (podcast.playlist.matches(servicePlaylist)) {
                podcast.playlist = servicePlaylist;
                podcast.audioService.refreshQueue();
                podcast.audioService.setCacheAvailable(ExternalStorage.isAvailable());
                TrackListAdapter adapter = (TrackListAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            podcast.refreshList();
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last value; only the flag is cleared.
        podcast.audioBound = false;
    }
}
