/*
 * Handles user changes on the episode seek bar. It seeks playback when this episode is the
 * service's current track, updates the time text and stores the position in the cache under the
 * current file.
 */
package com.mivorio.dev86290.app251181;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast4440_Episode episode;

    SeekBarListener(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // Programmatic updates, such as those from EpisodeProgressRunnable, fail the byUser check.
        // Without a bound audio service, even user drags change nothing.
        if (byUser && this.episode.audioService != null) {
            boolean sameTrack = false;
            if (this.episode.playlist != null && this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
                sameTrack = true;
            }
            if (sameTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTimeText(TimeFormat.formatTime(progress));
            if (this.episode.audioCacheService != null) {
                // Stores the position even when this track is not the one playing.
                this.episode.audioCacheService.putInt(this.episode.getCurrentFile(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
