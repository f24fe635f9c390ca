/*
 * Restores the track info view's vertical scroll from trackInfoScrollY, with horizontal scroll
 * kept at 0.
 */
package com.mivorio.dev86290.app251181;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Podcast4440 podcast;
    final ScrollView view;

    ScrollToPositionRunnable(Podcast4440 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
