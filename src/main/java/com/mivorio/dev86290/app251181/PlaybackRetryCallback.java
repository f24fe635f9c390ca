/*
 * Reacts to stream metadata by updating the current item's url, then schedules the next load. The
 * delay and the retry limit both depend on whether the network is available.
 */
package com.mivorio.dev86290.app251181;

final class PlaybackRetryCallback implements MetadataListener {
	final AudioService service;

    PlaybackRetryCallback(AudioService service) {
		this.service = service;
	}
	
    @Override
    public final void onMetadataChanged(String streamUrl, String metadata) {
    	final boolean networkAvailable = NetworkUtils.isNetworkAvailable(this.service);

        final long base = networkAvailable ? AudioService.CONNECTED_RETRY_BASE : AudioService.DISCONNECTED_RETRY_BASE;
        // Never below 10000, so a base of 5000 gives 10000.
        long delay = (base >= 10000 ? base : 10000);

    	// A usable streamUrl is non-null, non-empty and not "unspecified" in any letter case. It
    	// restarts the track monitor and keeps the base delay without counting a retry.
    	if ((streamUrl != null) && !"".equals(streamUrl) && !"unspecified".equalsIgnoreCase(streamUrl)) {
            if ((this.service.currentItem == null) || !streamUrl.equals(this.service.currentItem.getUrl())) {
                final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.url = streamUrl;
                this.service.currentItem = builder.build();

                this.service.onItemChanged(this.service.getCurrentItem());
                this.service.refreshMetadata();
    		}
    		
    		this.service.restartTrackMonitor();
    	}
    	else {
	        if ((metadata != null) && !"".equals(metadata) && !"unspecified".equalsIgnoreCase(metadata)) {
    			if ((this.service.currentItem == null) || !metadata.equals(this.service.currentItem.getUrl())) {
                    final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.url = metadata;
                    this.service.currentItem = builder.build();

                    this.service.onItemChanged(this.service.getCurrentItem());
                    this.service.refreshMetadata();
    			}
	        }

    		// Only this path counts a retry. Its delay is the backoff capped at 60000, so 90000
    		// becomes 60000.
    		this.service.retryCount++;

            final long backoff = networkAvailable ? AudioService.CONNECTED_BACKOFF : AudioService.DISCONNECTED_BACKOFF;
	        delay = (backoff > 60000L ? 60000L : backoff);
    	}
    	
		this.service.cancelPending();
    	
		final int max = (networkAvailable ? AudioService.CONNECTED_MAX_RETRIES : AudioService.DISCONNECTED_MAX_RETRIES);
		// Once retryCount reaches the limit no load is scheduled, but the update timer still
		// starts. currentItem must be set here because its key is read.
		if (this.service.retryCount < max) {
			this.service.scheduleLoad(this.service.currentItem.getKey(), delay);
		}
		
		this.service.startUpdateTimer();
    }
}
