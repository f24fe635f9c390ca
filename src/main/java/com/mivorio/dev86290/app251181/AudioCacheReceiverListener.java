/*
 * Relays each cache status change through the receiver's service, first as a broadcast and then to
 * the service's callback when one is set.
 */
package com.mivorio.dev86290.app251181;

final class AudioCacheReceiverListener implements CacheListener {
	final AudioCacheService.AudioCacheLoaderReceiver receiver;
	
	AudioCacheReceiverListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}
	
    @Override
    public final void onStatusChanged(String key, CacheState state) {
    	this.receiver.service.broadcastStatusChange(key, state);
    	
    	if (this.receiver.service.callback != null) {
    		this.receiver.service.callback.onStatusChanged(key, state);
    	}
    }
}
