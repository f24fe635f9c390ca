/*
 * Callback told the new CacheState each time a cache entry's status changes.
 */
package com.mivorio.dev86290.app251181;

public interface CacheListener {
    public void onStatusChanged(String key, CacheState state);
}
