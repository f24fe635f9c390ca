/*
 * Handles the outcome of deleting the cached file for a key.
 */
package com.mivorio.dev86290.app251181;

final class FileDeleteCallback implements ResultCallback {
	final AudioCacheService service;
	final String key;
	final String filePath;

	FileDeleteCallback(AudioCacheService service, String key, String filePath) {
		this.service = service;
		this.key = key;
		this.filePath = filePath;
	}

    @Override
    public final void onResult(boolean success) {
    	// The cache flag and status are updated before the deletion is broadcast, so listeners
    	// already see the entry as READY. On failure the cache is left unchanged and an error
    	// naming the path is broadcast.
    	if (success) {
    		this.service.cache.putBoolean(this.key, false);
    		this.service.cache.setStatus(this.key, CacheState.READY);
    		
    		this.service.broadcastDeleted(this.key, this.filePath);
    	}
    	else {
    		this.service.broadcastErrorMessage(this.key, "Unable to delete file: '" + this.filePath + "'");
    	}
    }
}
