/*
 * Click handler that pauses playback on the episode screen it was built with.
 */
package com.mivorio.dev86290.app251181;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
    final Podcast4440_Episode episode;

    PauseClickListener(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
