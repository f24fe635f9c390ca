/*
 * Adds nothing to ServiceBinder; it only types the binder for the cache service.
 */
package com.mivorio.dev86290.app251181;

/**
 * The binder that AudioCacheService hands its clients.
 */
public class AudioCacheBinder extends ServiceBinder {
	public AudioCacheBinder(AudioCacheService service) {
		super(service);
	}
}
