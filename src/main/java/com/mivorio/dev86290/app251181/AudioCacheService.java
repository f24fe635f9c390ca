/*
 * Runs an Android Service that holds an in-memory audio cache map and exposes it through
 * CacheStore delegation and a binder. Work goes out as service intents to FileDownloader,
 * AudioCacheSaver and AudioCacheLoader. Their replies come back as broadcasts to three nested
 * receivers registered in onCreate. The receivers update entry statuses and the service's
 * bookkeeping fields, then rebroadcast under AudioCache actions limited to the app's package.
 * Saves and loads are matched by file name through savingFile and loadingFile. Switching files
 * with requestCache saves the loaded file first and loads pendingFile once the save reply arrives.
 */
package com.mivorio.dev86290.app251181;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by forwarding each call to the cache field, so bound clients and the
 * nested receivers read and write the same entries.
 */
public class AudioCacheService extends Service implements CacheStore {

    /**
     * Holds a single listener set by addListener: a later call replaces it and null clears it. It
     * is separate from the listener attached to the cache map itself.
     */
    CacheListener callback;
    boolean saving;
    /**
     * Name of the save started by saveCache and not yet answered, empty when idle. saveCache skips
     * a repeat request for this same name, and the saver receiver ignores replies carrying any
     * other name.
     */
    String savingFile;
    boolean loading;
    /**
     * Name of the load started by loadCache and not yet answered, empty when idle. It plays the
     * same matching role for the loader receiver that savingFile plays for saves.
     */
    String loadingFile;
    /**
     * Name of the file whose contents are in cache now. It stays empty until the loader receiver
     * handles a LOADED reply, and onDestroy saves the cache back under this name.
     */
    String loadedFile = "";
    /**
     * File that requestCache wants loaded once the current save finishes. Any save reply for
     * savingFile starts its load and then clears it.
     */
    String pendingFile = "";
    /**
     * Store that every CacheStore method forwards to. A LOADED reply replaces it as a whole and
     * onDestroy sets it to null, which is why each forwarder checks it.
     */
    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * When cache is null, as after onDestroy, reads fall back to NONE, empty strings, -1,
     * CacheItem.empty() or false, and writes are silently dropped.
     */
    @Override
    public final CacheState getStatus(String key) {
        return cache != null ? cache.getStatus(key) : CacheState.NONE;
    }

    @Override
    public final String getTitle(String key) {
        return cache != null ? cache.getTitle(key) : "";
    }

    @Override
    public final String getUrl(String key) {
        return cache != null ? cache.getUrl(key) : "";
    }

    @Override
    public final String getPath(String key) {
        return cache != null ? cache.getPath(key) : "";
    }

    @Override
    public final int getInt(String key) {
        return cache != null ? cache.getInt(key) : -1;
    }

    @Override
    public final CacheItem getItem(String key) {
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    @Override
    public final boolean isDownloaded(String key) {
        return cache != null ? cache.isDownloaded(key) : false;
    }

    @Override
    public final boolean hasEntry(String key) {
        return cache != null ? cache.hasEntry(key) : false;
    }

    /**
     * True when the cache holds an entry for key.
     */
    public final boolean contains(String key) {
        return hasEntry(key);
    }

    @Override
    public final void addListener(CacheListener cacheListener) {
        callback = cacheListener;
    }

    @Override
    public final String getCachePath() {
        return cache != null ? cache.getCachePath() : "";
    }

    @Override
    public final void putBoolean(String key, boolean value) {
        if (cache != null) {
            cache.putBoolean(key, value);
        }
    }

    @Override
    public final void putInt(String key, int value) {
        if (cache != null) {
            cache.putInt(key, value);
        }
    }

    @Override
    public final void putIntWithStatus(String key, int value, CacheState status) {
        if (cache != null) {
            cache.putIntWithStatus(key, value, status);
        }
    }

    @Override
    public final void putString(String key, String value) {
        if (cache != null) {
            cache.putString(key, value);
        }
    }

    @Override
    public final void setStatus(String key, CacheState status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    /**
     * Each bind returns a new AudioCacheBinder wrapping this service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new AudioCacheBinder(this);
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again after all of them
     * have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Installs a fresh map if cache was cleared or is the AudioCacheMap.EMPTY instance, then
     * attaches the service listener to it. Each receiver is created and registered only while its
     * field is null, so a repeated onCreate does not register it twice.
     */
    @Override
    public void onCreate() {
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.addListener(new AudioCacheServiceListener(this));
        if (downloaderReceiver == null) {
            // Filter for downloader replies: progress, completion, cancellation and failure.
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev86290.app251181.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev86290.app251181.FileDownloader.broadcast.ERROR");
            // An intent matches only if every category it carries is in the filter. Adding DEFAULT
            // here lets replies that carry DEFAULT still match.
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.mivorio.dev86290.app251181.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev86290.app251181.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev86290.app251181.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // Save bookkeeping starts idle along with its receiver, so no stale name blocks
                // saveCache or matches a reply.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                // Load bookkeeping starts idle for the same reason.
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * From API 33 the export flag is passed. RECEIVER_NOT_EXPORTED means broadcasts from other
     * apps are not delivered to these receivers. Older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters each receiver that is still set and resets its bookkeeping. This clears
        // savingFile, so the saveCache call below is not skipped as a duplicate.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // Must come before cache is nulled, because saveCache does nothing when cache is null or
        // loadedFile is empty.
        saveCache(loadedFile);
        if (cache != null) {
            cache.addListener(null);
        }
        // From here on every CacheStore method returns its default until onCreate installs a new
        // map.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START and unrecognised actions change nothing here. For SAVE_CACHE and LOAD_CACHE, a
        // null or empty FILENAME extra falls back to the default cache file name.
        String action = intent.getAction();
        if (!action.equals("com.mivorio.dev86290.app251181.AudioCache.action.START")) {
            if (action.equals("com.mivorio.dev86290.app251181.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
                saveCache((filename == null || filename.length() == 0) ? "com.mivorio.dev86290.app251181_cache.dat" : filename);
            } else if (action.equals("com.mivorio.dev86290.app251181.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
                loadCache((filename == null || filename.length() == 0) ? "com.mivorio.dev86290.app251181_cache.dat" : filename);
            } else if (!action.equals("com.mivorio.dev86290.app251181.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.mivorio.dev86290.app251181.AudioCache.action.DOWNLOAD")) {
                    // OVERWRITE and AUTOPLAY default to false when absent. The boolean result of
                    // download is not used here.
                    download(intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev86290.app251181.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", false));
                } else if (action.equals("com.mivorio.dev86290.app251181.AudioCache.action.DELETE")) {
                    deleteCachedFile(intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI"));
                }
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // unless new intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Starts AudioCacheSaver with the whole map and the target name. The call is skipped for an
     * empty name, a null cache, or a name that already equals savingFile. The answer arrives later
     * at AudioCacheSaverReceiver.
     */
    final void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The cast throws ClassCastException if cache is any CacheStore other than an
            // AudioCacheMap.
            intent.putExtra("com.mivorio.dev86290.app251181.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.mivorio.dev86290.app251181.extra.FILENAME", filename);
            // The save is marked as in flight before startService. A repeat call for the same name
            // is then skipped until a saver reply clears savingFile.
            saving = true;
            savingFile = filename;
            startService(intent);
        }
    }

    /**
     * Starts AudioCacheLoader for the name, with the same guards as saveCache but matched against
     * loadingFile. The loaded map arrives later at AudioCacheLoaderReceiver.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev86290.app251181.extra.FILENAME", filename);
            loading = true;
            loadingFile = filename;
            startService(intent);
            // A file whose load has now started no longer needs to wait behind a save.
            if (filename.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    /**
     * Example: with loadedFile "a.dat", requesting "b.dat" sets pendingFile to "b.dat" and saves
     * "a.dat". The SAVED reply for "a.dat" calls loadCache("b.dat"), and the LOADED reply sets
     * loadedFile to "b.dat". With nothing loaded, the load starts at once.
     */
    public final void requestCache(String filename) {
        if (filename != null && filename.length() > 0) {
            if (loadedFile == null || loadedFile.length() == 0) {
                // nothing loaded at the moment, so start loading the requested file
                loadCache(filename);
                return;
            }
            // is the requested file already loaded?
            if (!filename.equals(loadedFile)) {
                // not loaded: save the current cache first, then load the requested file
                pendingFile = filename;
                saveCache(loadedFile);
                return;
            }
            // clear any pending file
            pendingFile = "";
        }
    }

    /**
     * Queues a download of fromUri to its cache path; autoPlay is passed on to listeners. Returns
     * false when nothing was started: null cache, empty fromUri, or no external storage.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoPlay) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            String path;
            // Without overwrite, an entry whose isDownloaded is true and whose file still exists is
            // set back to READY. It is reported as already cached instead of being downloaded
            // again.
            if (!overwrite && cache.isDownloaded(fromUri)) {
                path = cache.getPath(fromUri);
                if (new File(path).exists()) {
                    cache.setStatus(fromUri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.setPackage(getPackageName());
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev86290.app251181.extra.TO_PATH", path);
                    intent.putExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", autoPlay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            // Also reached when the entry is marked downloaded but its file is gone. In that case
            // a fresh download is queued.
            if (ExternalStorage.isAvailable()) {
                // QUEUED is set before the downloader starts. FileDownloaderReceiver later moves
                // the entry to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                cache.setStatus(fromUri, CacheState.QUEUED);
                path = cache.getCachePath();
                // Creates the cache directory and any missing parents. The downloader writes to
                // cache.getPath(fromUri), which lies under this directory.
                new File(path).mkdirs();
                String url = cache.getUrl(fromUri);
                cache.putString(fromUri, url);
                Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", fromUri);
                downloadIntent.putExtra("com.mivorio.dev86290.app251181.extra.TO_PATH", cache.getPath(fromUri));
                downloadIntent.putExtra("com.mivorio.dev86290.app251181.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", autoPlay);
                downloadIntent.putExtra("com.mivorio.dev86290.app251181.extra.OVERWRITE", overwrite);
                ArrayList<String> unacceptableTypes = new ArrayList<>();
                unacceptableTypes.add("text/html");
                downloadIntent.putStringArrayListExtra("com.mivorio.dev86290.app251181.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                startService(downloadIntent);
                return true;
            }
        }
        return false;
    }

    public final void cancelDownload(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            CacheState cacheState = cache.getStatus(fromUri);
            // only a running download is cancelled
            if (cacheState != CacheState.QUEUED && cacheState == CacheState.DOWNLOADING) {
                // The cancel goes to FileDownloader as an action. The entry's status changes only
                // when the downloader's CANCELLED reply reaches FileDownloaderReceiver.
                Intent intent = new Intent(this, FileDownloader.class).setAction("com.mivorio.dev86290.app251181.FileDownloader.action.CANCEL");
                intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", fromUri);
                startService(intent);
            }
        }
    }

    /**
     * Deletes the cached file for fromUri. Returns false when the request is ignored and true
     * otherwise, including when the entry has no path. An existing file is deleted in the
     * background by FileDeleteTask. A missing file only clears the flag that DOWNLOADED sets and
     * returns the entry to READY.
     */
    public final boolean deleteCachedFile(String fromUri) {
        // Only entries marked downloaded are handled. Anything else, including missing external
        // storage, returns false without touching the entry.
        if (cache == null || fromUri == null || fromUri.length() <= 0 || !ExternalStorage.isAvailable() || !cache.isDownloaded(fromUri)) {
            return false;
        }
        String path = cache.getPath(fromUri);
        if (path == null || path.length() <= 0) {
            return true;
        }
        if (new File(path).exists()) {
            // FileDeleteCallback receives the service, URI and path, so any entry update after the
            // delete happens there rather than in this method.
            new FileDeleteTask(new FileDeleteCallback(this, fromUri, path)).execute(new String[]{path});
            return true;
        }
        cache.putBoolean(fromUri, false);
        cache.setStatus(fromUri, CacheState.READY);
        return true;
    }

    /**
     * Every outgoing broadcast is limited to this app's package with setPackage and carries the
     * DEFAULT category, so the app's own receivers can match it.
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app251181.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * AUTOPLAY is passed through from the downloader reply. A listener can then start playback
     * after a download that was requested with autoPlay.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app251181.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    /**
     * Three methods send the same ERROR action with different extras. This one sets ERROR_MESSAGE
     * and FROM_URI, broadcastError sets FILE to an empty string, and broadcastFileError puts the
     * message in FILE. A receiver must check which extras are present.
     */
    final void broadcastErrorMessage(String fromUri, String message) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastFileError(String message) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FILE", message);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String path) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app251181.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    /**
     * The state is sent as its enum name, so a receiver can turn it back with CacheState.valueOf.
     * The key travels in the FILE extra.
     */
    final void broadcastStatusChange(String key, CacheState state) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.STATUS", state.name());
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FILE", key);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Both the saver and the loader receivers send this, and the intent carries only the file
     * name, not which operation was cancelled.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app251181.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Turns downloader replies into entry statuses and rebroadcasts them under the AudioCache actions.
     * Each update applies only while hasEntry is true for the URI; other replies are dropped.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // DOWNLOADING is tested on its own and the other actions in an else-if chain. Since an
            // intent has one action, at most one branch runs.
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
                // Drops replies whose URI has no entry, such as a URI missing from a map installed
                // by a later LOADED reply.
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasEntry(fromUri)) {
                    String path = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.TO_PATH");
                    service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fromUri, path);
                }
            }
            if ("com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasEntry(fromUri)) {
                    String path = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.TO_PATH");
                    // The downloaded flag is stored before the status. Anything reacting to the
                    // DOWNLOADED status then already sees the flag set.
                    service.cache.putBoolean(fromUri, true);
                    service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, path, autoplay);
                }
            } else if ("com.mivorio.dev86290.app251181.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasEntry(fromUri)) {
                    // Only the status changes here, and no broadcast is sent for a cancelled
                    // download.
                    service.cache.setStatus(fromUri, CacheState.CANCELLED);
                }
            } else if ("com.mivorio.dev86290.app251181.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasEntry(fromUri)) {
                    service.cache.setStatus(fromUri, CacheState.ERROR);
                    // The outgoing error does not carry FROM_URI. A non-empty message goes out in
                    // FILE through broadcastFileError, and otherwise FILE is empty.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastFileError(errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

    /**
     * Ends a save started by saveCache, counting only a reply whose FILENAME equals savingFile.
     * Each of SAVED, CANCELLED and ERROR rebroadcasts, marks the service idle and then starts any
     * pending load. A file switch from requestCache therefore goes ahead even when the save was
     * cancelled or failed.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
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
                        // loadCache clears pendingFile itself when it starts the load. This line
                        // also clears it when loadCache skipped the name because that file is
                        // already loading.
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

    /**
     * Ends a load started by loadCache, counting only replies whose FILENAME equals loadingFile.
     * Only LOADED changes loadedFile and cache. Cancel and error replies rebroadcast and clear the
     * loading state but keep the current map.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app251181.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.loadedFile = filename;
                    // The whole in-memory store is replaced by the map parcelled in the reply.
                    // Entries of the previous map are not merged into it.
                    service.cache = intent.getParcelableExtra("com.mivorio.dev86290.app251181.extra.AUDIO_CACHE");
                    if (filename.equals(service.pendingFile)) {
                        service.pendingFile = "";
                    }
                    // The new map gets an AudioCacheReceiverListener built from this receiver, not
                    // the AudioCacheServiceListener that onCreate attached to the first map.
                    service.cache.addListener(new AudioCacheReceiverListener(this));
                    service.broadcastLoaded(filename);
                    // The loading state is cleared only after the LOADED broadcast has gone out.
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
                    // The error goes out through broadcastError, so its FILE extra is empty and
                    // the failed file name is not included.
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }
}
