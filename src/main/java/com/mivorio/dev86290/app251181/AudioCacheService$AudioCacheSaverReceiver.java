package com.mivorio.dev86290.app251181;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles saver replies; only the reply for savingFile counts. A saved, cancelled or failed save
 * all clear the saving state and then start any pending load. This lets a switch requested through
 * requestCache go ahead even when the save fails.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService serv) {
        service = serv;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app251181.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }

            }
        } else if ("com.mivorio.dev86290.app251181.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }

            }
        } else if ("com.mivorio.dev86290.app251181.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }

            }
        }
    }
}
