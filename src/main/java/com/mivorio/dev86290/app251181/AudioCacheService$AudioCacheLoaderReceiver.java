package com.mivorio.dev86290.app251181;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles loader replies. A reply whose filename does not match loadingFile is stale and ignored,
 * and every matched reply clears the loading state.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService serv) {
        service = serv;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.loadedFile = filename;
                // The loaded map replaces the cache wholesale, so the listener must be attached
                // again on the new map before LOADED goes out.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app251181.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFile)) {
                    service.pendingFile = "";
                }
                AudioCacheService serv = service;
                serv.cache.addListener(new AudioCacheReceiverListener(this));
                // loading stays set until after LOADED is broadcast.
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
