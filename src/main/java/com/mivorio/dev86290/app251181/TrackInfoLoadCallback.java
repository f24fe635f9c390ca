/*
 * Turns stream statistics for an item into the podcast's track info fields, closes dialog 3 and
 * shows dialog 2.
 */
package com.mivorio.dev86290.app251181;

final class TrackInfoLoadCallback implements StreamStatsListener {
    final Podcast4440 podcast;
    final AudioItem item;

    TrackInfoLoadCallback(Podcast4440 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamStatsChanged(StreamStats stats) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        // Null stats, or the instance returned by StreamStats.empty() compared by reference, give
        // the item title only and no stats text.
        if (stats == null || stats == StreamStats.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            // The platform line separator, used between title parts and between stats lines.
            String nl = System.getProperty("line.separator");
            // A song title is appended after a blank line. Item "News" with song "Live" gives
            // "News", two separators, then "Live".
            if (stats.getSongTitle().length() <= 0) {
                this.podcast.trackInfoTitle = this.item.getTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle() + nl + nl + stats.getSongTitle();
            }
            StringBuilder shoutcastInfo = new StringBuilder();
            // Status 0 reads as offline and any other value as online.
            shoutcastInfo.append(stats.getStatus() != 0 ? "Status: online" : "Status: offline");
            shoutcastInfo.append(nl);
            // For example, 12 current and 9 unique listeners give "Current Listeners: 12 (9
            // unique)".
            shoutcastInfo.append("Current Listeners: ").append(stats.getCurrentListeners())
                    .append(" (").append(stats.getUniqueListeners()).append(" unique)");
            shoutcastInfo.append(nl);
            shoutcastInfo.append("Peak Listeners: ").append(stats.getPeakListeners());
            shoutcastInfo.append(nl);
            shoutcastInfo.append("Max Listeners: ").append(stats.getMaxListeners());
            shoutcastInfo.append(nl);
            shoutcastInfo.append("Bitrate: ").append(stats.getBitrate());
            this.podcast.trackInfoShoutcast = shoutcastInfo.toString();
        }
        // Stream stats carry no artist, album or year, so those fields are cleared in both cases.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.pendingInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "7.html");
    }
}
