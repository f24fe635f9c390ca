/*
 * Key-addressed store of cache entries. It holds typed values, a status per key, paths and URLs,
 * listeners for status changes, and a lookup for a whole CacheItem.
 */
package com.mivorio.dev86290.app251181;

public interface CacheStore {

	String getTitle(String key);
	
	String getCachePath();

	void putInt(String key, int value);

	void putBoolean(String key, boolean value);

	void putString(String key, String value);
	
	void addListener(CacheListener listener);
	
	void setStatus(String key, CacheState status);

	void putIntWithStatus(String key, int value, CacheState status);

	boolean hasEntry(String key);
	
	boolean isDownloaded(String key);
	
	int getInt(String key);

	CacheState getStatus(String key);
	
	String getPath(String key);
	
	String getUrl(String key);
	
	CacheItem getItem(String key);

}
