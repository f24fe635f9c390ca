/*
 * Updates the episode seek bar and time text from the audio service, reposting itself every second
 * while playback continues.
 */
package com.mivorio.dev86290.app251181;

final class EpisodeProgressRunnable implements Runnable {
    final Podcast4440_Episode episode;

    EpisodeProgressRunnable(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null) {
            boolean isPlaying = this.episode.audioService.isPlaying();
            // When playback is stopped, the bar is left as is and the loop ends.
            if (isPlaying || this.episode.audioService.isPaused()) {
                boolean isCurrent = false;
                // Only the service's current track in the same playlist moves the bar. On other
                // episodes the loop still reposts while playing, without changing the display.
                if (this.episode.playlist != null && this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
                    isCurrent = true;
                }
                if (isCurrent) {
                    int currentPos = this.episode.audioService.getCurrentPosition();
                    // Zero or negative positions show as 0:00.
                    if (currentPos > 0) {
                        this.episode.seekBar.setProgress(currentPos);
                        this.episode.setCurrentTimeText(TimeFormat.formatTime(currentPos));
                    } else {
                        this.episode.seekBar.setProgress(0);
                        this.episode.setCurrentTimeText("0:00");
                    }
                }
                // isPlaying is asked again instead of reusing the earlier value, so a pause
                // between the two calls ends the loop.
                if (this.episode.audioService.isPlaying()) {
                    this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000);
                }
            }
        }
    }
}
