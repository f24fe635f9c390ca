/*
 * Clears the podcast's showingTrackInfo flag on a dialog button press, whichever button it was.
 */
package com.mivorio.dev86290.app251181;

import android.content.DialogInterface;

final class OnClickFlagListener implements DialogInterface.OnClickListener {
    final Podcast4440 podcast;

    OnClickFlagListener(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
