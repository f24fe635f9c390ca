package com.mivorio.dev86290.app251181;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
    final Podcast4440_Episode episode;

    EpisodeClickListener(Podcast4440_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
