package com.mivorio.dev86290.app251181;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns downloader replies into entry statuses and rebroadcasts them under the AudioCache actions.
 * Each update applies only while isReady is true for the URI; other replies are dropped.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService serv) {
        service = serv;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
            if (str != null && str.length() > 0 && service.cache.isReady(str)) {
                String path = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.TO_PATH");
                service.cache.setStatus(str, CacheState.DOWNLOADING);
                service.broadcastDownloading(str, path);
            }
        }
        if ("com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
            if (str != null && str.length() > 0 && service.cache.isReady(str)) {
                String path = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.TO_PATH");
                // The flag is set before the status, so anything reacting to the DOWNLOADED status
                // already sees it.
                service.cache.putBoolean(str, true);
                service.cache.setStatus(str, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", false);
                service.broadcastDownloaded(str, path, autoplay);
            }
        } else if ("com.mivorio.dev86290.app251181.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
            if (str != null && str.length() > 0 && service.cache.isReady(str)) {
                // A cancelled download only changes status; this receiver sends no AudioCache
                // broadcast for it.
                service.cache.setStatus(str, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev86290.app251181.FileDownloader.broadcast.ERROR".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
            if (str != null && str.length() > 0 && service.cache.isReady(str)) {
                service.cache.setStatus(str, CacheState.ERROR);
                String err = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.ERROR_MESSAGE");
                // With a message, its text goes out in the FILE extra. Without one, a generic
                // error with an empty FILE is sent.
                if (err != null && err.length() > 0) {
                    service.broadcastFileError(err);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
