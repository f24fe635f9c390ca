/*
 * Connects an episode screen to the audio service. When the episode has a playlist, it installs it
 * on the service unless the service already holds a matching one or is busy with another. It then
 * rebuilds the menu and resumes the progress ticker for a paused current track. When the episode
 * has no playlist, it may adopt the service's playlist if that playlist belongs to this screen.
 */
package com.mivorio.dev86290.app251181;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection implements ServiceConnection {
    final Podcast4440_Episode episode;

    EpisodeAudioServiceConnection(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // A binder whose service is null leaves everything else untouched, including the bound
        // flag.
        if (episode.audioService != null) {
            episode.audioBound = true;
            episode.updateProgressDisplay();
            if (episode.playlist != null) {
                Playlist currentPlaylist = this.episode.audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshQueue();
                } else if (episode.playlist.matches(currentPlaylist)) {
                    episode.playlist = currentPlaylist;
                } else if (!(currentPlaylist.getState() == PlayerState.Preparing || currentPlaylist.getState() == PlayerState.Playing || currentPlaylist.getState() == PlayerState.Paused)) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshQueue();
                }
                episode.invalidateOptionsMenu();
                // The ticker starts only when the service is paused and its current item is the
                // same as this episode's track. The index check alone could match an item from a
                // different playlist.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && this.episode.audioService.playerState == PlayerState.Paused) {
                    AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
                        episode.startProgressTicker();
                    }
                }
            } else {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // Adopting requires both mode 2 and an owner match, either the exact class name or
                // a name containing the owner name. The screen then shows the playlist's current
                // track.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == 2) {
                    String className = episode.getClass().getName();
                    if (className.equals(servicePlaylist.getOwnerClass()) || className.contains(servicePlaylist.getOwnerName())) {
                        episode.playlist = servicePlaylist;
                        this.episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
