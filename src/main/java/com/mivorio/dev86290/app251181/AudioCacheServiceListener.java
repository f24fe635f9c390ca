/*
 * Forwards each cache status change for a key to the service as a broadcast, then to its callback
 * if one is set.
 */
package com.mivorio.dev86290.app251181;

final class AudioCacheServiceListener implements CacheListener {
	final AudioCacheService service;
	
	AudioCacheServiceListener(AudioCacheService service) {
		this.service = service;
	}
	
    @Override
    public final void onStatusChanged(String key, CacheState state) {
   		this.service.broadcastStatusChange(key, state);
   		
    	if (this.service.callback != null) {
    		this.service.callback.onStatusChanged(key, state);
    	}
    }
}
