/*
 * Moves the podcast seek bar and time text to the audio service's position, reposting itself every
 * second while playing.
 */
package com.mivorio.dev86290.app251181;

final class ProgressRunnable implements Runnable {
    final Podcast4440 podcast;

    ProgressRunnable(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int time = this.podcast.audioService.getCurrentPosition();
                // A position of -1 shows as 0:00, and the bar is still given the raw -1.
                if (time != -1) {
                    this.podcast.seekBar.setProgress(time);
                    this.podcast.setCurrentTimeText(TimeFormat.formatMillis(time));
                } else {
                    this.podcast.seekBar.setProgress(time);
                    this.podcast.setCurrentTimeText("0:00");
                }
                // Without a bound service or a seek bar, the loop stops and nothing is reposted.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressRunnable, 1000);
                }
            }
        }
    }
}
