/*
 * Handles cancel on the track info wait dialog by aborting the running lookup, forgetting the
 * pending item and removing dialog 3.
 */
package com.mivorio.dev86290.app251181;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
    final Podcast4440 podcast;

    CancelTrackInfoListener(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no lookup is running.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.pendingInfoItem = null;
            this.podcast.trackInfoTask = null;
            this.podcast.removeDialog(3);
        }
    }
}
