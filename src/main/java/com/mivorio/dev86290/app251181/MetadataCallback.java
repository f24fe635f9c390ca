/*
 * Applies metadata read from a local track to the service's current item, then reports that
 * loading finished.
 */
package com.mivorio.dev86290.app251181;

final class MetadataCallback implements TrackMetadataListener {

	final AudioService service;

    MetadataCallback(AudioService service) {
		this.service = service;
	}
	
    @Override
    public final void onMetadataLoaded(final TrackMetadata metadata) {
    	// Null metadata, or the object empty() returns, changes nothing. Otherwise the title
    	// replaces the item's url and listeners are notified. onLocalMetadataLoaded runs in every
    	// case.
    	if ((metadata != null) && (metadata != TrackMetadata.empty())) {
            final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.url = metadata.getTitle();
    		this.service.currentItem = builder.build();

            this.service.onItemChanged(this.service.getCurrentItem());
            this.service.refreshMetadata();
    	}
    	
    	this.service.onLocalMetadataLoaded();
    }
}
