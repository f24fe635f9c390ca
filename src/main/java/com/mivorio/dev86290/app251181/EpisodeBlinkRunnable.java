package com.mivorio.dev86290.app251181;

final class EpisodeBlinkRunnable implements Runnable {
    final Podcast4440_Episode episode;

    EpisodeBlinkRunnable(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    /**
     * Flips hasPendingState on each run, alternating between VISIBLE (0) and INVISIBLE (4). It
     * never reschedules itself.
     */
    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.hasPendingState) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            this.episode.hasPendingState = !this.episode.hasPendingState;
        }
    }
}
