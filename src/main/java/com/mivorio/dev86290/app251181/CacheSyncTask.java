/*
 * Reconciles the podcast's playlist with the audio cache service on a background thread and
 * reports whether any cache entry changed. The UI thread then refreshes the list only when needed.
 * doInBackground reads the podcast's playlist and service fields directly from the worker thread,
 * with no locking. With an audio service bound it also re-queues downloads and syncs playback
 * states. Without one it only clears downloaded flags for files missing from storage.
 */
package com.mivorio.dev86290.app251181;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
    final Podcast4440 podcast;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean cacheChanged;
        // Nothing is reconciled without both a playlist and a cache service, and the result is
        // false.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService cacheService = this.podcast.audioCacheService;
            }
            cacheChanged = false;
        } else {
            boolean isExternalStorageMounted;
            // Matches the values of Environment.MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY, so a
            // read-only card still counts as present for the file checks.
            final String storageState = Environment.getExternalStorageState();
            if ("mounted".equals(storageState) || "mounted_ro".equals(storageState)) {
                isExternalStorageMounted = true;
            } else {
                isExternalStorageMounted = false;
            }
            // A separate check, used only to decide whether queued downloads may start.
            boolean isStorageMounted = FileUtils.isStorageMounted();

            if (this.podcast.audioService != null) {
                // When the service is playing another playlist, tracks are compared against an
                // empty item. The current-track branches below also require currentPlaylistActive.
                boolean currentPlaylistActive = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
                AudioItem playerTrack = currentPlaylistActive ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = this.podcast.playlist.size();
                cacheChanged = false;
                // Stops early on cancel. The partial result is then ignored by onPostExecute.
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem track = this.podcast.playlist.getItem(i);
                    if (track != null) {
                        String sourceUrl = track.getUrl();
                        boolean isCurrentPlayerTrack = track.isSameAs(playerTrack);
                        // Tracks absent from the cache skip these checks but can still receive a
                        // playback state below.
                        if (this.podcast.audioCacheService.contains(sourceUrl)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getItem(sourceUrl);
                            // A cached entry whose file is no longer on storage is marked as not downloaded.
                            if (cacheItem.isDownloaded()) {
                                boolean stillValid = false;
                                if (isExternalStorageMounted && this.podcast.isCachedFilePresent(sourceUrl)) {
                                    stillValid = true;
                                }
                                if (!stillValid) {
                                    this.podcast.audioCacheService.putBoolean(sourceUrl, false);
                                    cacheChanged = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry starts a download only when storage is mounted and
                            // the track is cacheable and not local. Starting a download does not
                            // set cacheChanged.
                            if (isStorageMounted && cacheState == CacheState.QUEUED) {
                                if (track.isCacheable() && !track.getSource().isLocal()) {
                                    this.podcast.audioCacheService.download(track.getUrl(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentPlaylistActive || !isCurrentPlayerTrack)) {
                                this.podcast.audioCacheService.setStatus(sourceUrl, CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                        // The current track gets STREAMING, PLAYING or PAUSED from the live
                        // service state. cacheChanged is set each time, so every run during active
                        // or paused playback returns true and refreshes the list.
                        if (currentPlaylistActive && isCurrentPlayerTrack) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setStatus(sourceUrl, CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    this.podcast.audioCacheService.setStatus(sourceUrl, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setStatus(sourceUrl, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the missing-file check runs, and playback states
                // are left alone.
                cacheChanged = false;
                int trackCount = this.podcast.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem track = this.podcast.playlist.getItem(i);
                    if (track == null) {
                        continue;
                    }
                    String sourceUrl = track.getUrl();
                    if (this.podcast.audioCacheService.contains(sourceUrl) && this.podcast.audioCacheService.getItem(sourceUrl).isDownloaded()) {
                        boolean storageOk = false;
                        if (isExternalStorageMounted && this.podcast.isCachedFilePresent(sourceUrl)) {
                            storageOk = true;
                        }
                        if (!storageOk) {
                            this.podcast.audioCacheService.putBoolean(sourceUrl, false);
                            cacheChanged = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(cacheChanged);
    }

    public CacheSyncTask(Podcast4440 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean, so unboxing cannot fail.
        boolean changed = (Boolean) result;
        // A cancelled task skips the refresh even when something changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
