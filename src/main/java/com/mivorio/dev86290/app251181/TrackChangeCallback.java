/*
 * Applies stream stats to the service. A new song title becomes the current item's url and a
 * reload is scheduled; otherwise the fallback track is loaded.
 */
package com.mivorio.dev86290.app251181;

final class TrackChangeCallback implements StreamStatsListener {
    final AudioService service;

    TrackChangeCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamStatsChanged(final StreamStats stats) {
        // Runs first on every call, before either path schedules or loads anything.
        this.service.cancelPending();

        if ((stats != null) && (stats != StreamStats.empty())) {
            final String url = stats.getSongTitle();

            if ((url != null) && !"".equals(url)) {
                if ((this.service.currentItem == null) || !url.equals(this.service.currentItem.getUrl())) {
                    final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.url = url;
                    this.service.currentItem = builder.build();

                    this.service.onItemChanged(this.service.getCurrentItem());
                    this.service.refreshMetadata();
                }

                // The delay depends only on whether the network is up. The return that follows
                // keeps the fallback track from loading as well.
                final long delay = (NetworkUtils.isNetworkAvailable(this.service) ? AudioService.CONNECTED_DELAY : AudioService.DISCONNECTED_DELAY);
                this.service.scheduleLoad(this.service.currentItem.getKey(), delay);

                return;
            }
        }

        // Reached for null or empty() stats, or for a null or empty title. Nothing happens if
        // there is no fallback track.
        if (this.service.fallbackTrack != null) {
            this.service.loadTrack(this.service.fallbackTrack.getKey());
        }
    }
}
