package com.mivorio.dev86290.app251181;

final class BlinkRunnable implements Runnable {
    final Podcast4440 podcast;

    BlinkRunnable(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    /**
     * Flips dialogEnabled on each run, so runs alternate between VISIBLE (0) and INVISIBLE (4). It
     * never reschedules itself.
     */
    @Override
    public final void run() {
        if (this.podcast.trackTitleView != null) {
            if (this.podcast.dialogEnabled) {
                this.podcast.trackTitleView.setVisibility(0);
            } else {
                this.podcast.trackTitleView.setVisibility(4);
            }
            this.podcast.dialogEnabled = !this.podcast.dialogEnabled;
        }
    }
}
