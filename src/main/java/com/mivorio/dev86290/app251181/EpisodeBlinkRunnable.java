/*
 * Alternates the episode's current time text between shown and hidden, one step per run.
 */
package com.mivorio.dev86290.app251181;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
    final Podcast4440_Episode episode;

    EpisodeBlinkRunnable(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    /**
     * Flips blinkVisible on each run, alternating between VISIBLE and INVISIBLE. It
     * never reschedules itself.
     */
    @Override
    public final void run() {
        // Without the text view the flag is not flipped, so the phase continues from where it
        // stopped once the view is set.
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
