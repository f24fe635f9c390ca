/*
 * Receives loaded track metadata, closes dialog 3, fills the podcast's track info fields from the
 * item and the metadata, and shows dialog 2.
 */
package com.mivorio.dev86290.app251181;

final class MetadataLoadCallback implements TrackMetadataListener {
    final Podcast4440 podcast;
    final AudioItem item;

    MetadataLoadCallback(Podcast4440 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year as empty strings rather than null.
        if (metadata != null) {
            this.podcast.trackInfoArtist = metadata.getArtist();
            this.podcast.trackInfoAlbum = metadata.getAlbum();
            this.podcast.trackInfoYear = metadata.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // Metadata carries no stream statistics, so any earlier shoutcast text is cleared.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // ScrollToPositionRunnable scrolls to this offset, so the new dialog opens at the top.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.pendingInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
