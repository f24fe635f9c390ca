/*
 * Clears the podcast's showingTrackInfo flag when a dialog is cancelled, as OnClickFlagListener
 * does for a button press.
 */
package com.mivorio.dev86290.app251181;

import android.content.DialogInterface;

final class OnCancelFlagListener implements DialogInterface.OnCancelListener {
    final Podcast4440 podcast;

    OnCancelFlagListener(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
