/*
 * Starts playback of the episode in its current playbackMode when the view is clicked, then logs
 * an analytics event.
 */
package com.mivorio.dev86290.app251181;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast4440_Episode episode;

    PlayClickListener(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.playWithMode(this.episode.playbackMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4440");
    }
}
