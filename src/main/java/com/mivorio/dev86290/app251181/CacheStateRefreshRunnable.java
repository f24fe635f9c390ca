/*
 * Refreshes an episode screen's cache status and download menu from the services reached through
 * the receiver's episode.
 */
package com.mivorio.dev86290.app251181;

final class CacheStateRefreshRunnable implements Runnable {
    final Podcast4440_Episode.AudioCacheServiceReceiver receiver;

    CacheStateRefreshRunnable(Podcast4440_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Priority is audio playing, then paused, then the cache service's status for the current
        // file. With no audio service the cache status is used directly. With neither service the
        // status is left unchanged.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.setStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentFile()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.setStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentFile()));
        }
        // Runs in every case, even when no status was set.
        this.receiver.episode.updateDownloadMenu();
    }
}
