/*
 * Closes dialog 3 and shows a long toast saying no track info could be found for the item.
 */
package com.mivorio.dev86290.app251181;

import android.widget.Toast;

final class UnknownTrackToast implements Runnable {
    final Podcast4440 podcast;

    UnknownTrackToast(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
