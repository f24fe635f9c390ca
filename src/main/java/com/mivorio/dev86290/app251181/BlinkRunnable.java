package com.mivorio.dev86290.app251181;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Podcast4440 podcast;

    BlinkRunnable(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    /**
     * Flips blinkVisible on each run, so runs alternate between VISIBLE and INVISIBLE. It
     * never reschedules itself.
     */
    @Override
    public final void run() {
        if (this.podcast.trackTitleView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.trackTitleView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.trackTitleView.setVisibility(View.INVISIBLE);
            }
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }
}
