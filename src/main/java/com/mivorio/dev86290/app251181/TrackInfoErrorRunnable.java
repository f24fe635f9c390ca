/*
 * After a failed lookup, closes dialog 3 and shows the track info dialog with only the item's
 * title and description.
 */
package com.mivorio.dev86290.app251181;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast4440 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable(Podcast4440 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.pendingInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast fields are shared with the other lookups, so they are
        // blanked to stop earlier values carrying over.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // Opens the dialog at the top.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
