/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a broadcast. onHandleIntent dispatches by action. LOAD reads a cached PlaylistFile
 * and converts it only if it is within a maximum age. EXPAND builds a Playlist from a source
 * playlist plus four string-array resources via PlaylistExpander, and can then save it. SAVE
 * writes a Playlist through PlaylistFile to private storage. Each phase change goes through
 * setStatus, which mirrors the status into shared preferences for the static query helpers, while
 * a CANCEL intent is caught in onStartCommand on the main thread.
 */
package com.mivorio.dev86290.app251181;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class Podcast4440_PlaylistManager extends IntentService
{
    /**
     * Set by a CANCEL intent on the main thread and read on the worker thread, hence volatile; it
     * is never reset, so every later LOAD or EXPAND handled by this instance reports cancellation.
     */
    private volatile boolean                     cancelled;
    /**
     * Most recent expander, kept in a field so onStartCommand and onDestroy can cancel a build in
     * progress; it stays set afterwards, so a later LOAD also consults its cancelled state.
     */
    private volatile PlaylistExpander            expander;
    /**
     * Most recent PlaylistFile used for loading or saving, replaced by each load or save; its
     * state field is how cancellation reaches it.
     */
    private volatile PlaylistFile                loader;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError, the not-loaded
     * broadcast and onDestroy read it.
     */
    private volatile CacheStatus                 status;

    ////////////////////////////////////////

    public Podcast4440_PlaylistManager()
    {
        // Name handed to IntentService for its worker thread.
        super( "Podcast4440_PlaylistManager" );
        // Sets only the field; shared preferences keep whatever status was last written until
        // setStatus runs.
        status = CacheStatus.UNKNOWN;
    }

    // *******************************************************************************
    // * Private Methods
    // *******************************************************************************

    private Playlist loadPlaylist( final String filename, final long maxAge )
    {
        // Returns a Playlist only when the file loads, is non-empty, is not in ERROR state and is
        // fresh; otherwise it returns null, and any reason found is left in status.
        Playlist playlist = null;
        long age;
        // Create a new Loader
        loader = new PlaylistFile();
        if ( loader != null )
        {
            try
            {
                // Captured before loading, so the age runs from the file's timestamp to the start
                // of this load.
                final long now = System.currentTimeMillis();
                // Load the PlaylistFile from the given file
                loader.load( this, filename );
                // PlaylistFile is not empty and didn't produce an error?
                if ( !loader.isEmpty() && loader.state != TaskState.ERROR )
                {
                    // See if PlaylistFile is fresh by comparing its timestamp with now
                    age = now - loader.timestamp;
                    // A maxAge of zero or less disables the check. Example: with the default one
                    // day (86,400,000 ms), a timestamp 90,000,000 ms old gives an age above maxAge
                    // and a STALE result. A timestamp in the future gives a negative age, which is
                    // also STALE.
                    if ( maxAge <= 0 || ( age >= 0 && age <= maxAge ) )
                    {
                        // PlaylistFile is fresh, so convert it to a Playlist
                        playlist = new Playlist( loader, this );
                        setStatus( CacheStatus.FRESH );
                    }
                    else
                        setStatus( CacheStatus.STALE );
                }
            }
            catch ( FileNotFoundException e )
            {
                // A missing file gets no stack trace, only NOT_FOUND, and the method returns null.
                setStatus( CacheStatus.NOT_FOUND );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                setStatus( CacheStatus.ERROR_LOADING );
            }
        }

        // When the file loads but is empty or in ERROR state, no branch here sets a status, so it
        // stays at the LOADING set by onHandleIntent.
        return playlist;
    }

    ////////////////////////////////////////

    private void savePlaylist( final Playlist playlist, final String filename )
    {
        // Guards against nothing to write or no file to write to; the error broadcast carries the
        // filename only when it is non-null.
        if ( playlist == null || filename == null || "".equals( filename ) )
        {
            setStatus( CacheStatus.ERROR_SAVING );
            broadcastError( filename, null );
        }
        else
        {
            // Set here as well, because after EXPAND the status is EXPANDED; onDestroy relies on
            // SAVING to leave an active write alone.
            setStatus( CacheStatus.SAVING );
            // Convert the Playlist to a PlaylistFile
            loader = new PlaylistFile( playlist );
            if ( loader != null )
            {
                try
                {
                    DataOutputStream dos = null;
                    // Tracks the write on the loader: RUNNING, then DONE on success or ERROR on
                    // failure.
                    loader.state = TaskState.RUNNING;
                    // Create the output file
                    try
                    {
                        // MODE_PRIVATE replaces any existing file of that name in the app's
                        // private storage; the buffer batches the many small writes a
                        // DataOutputStream makes.
                        dos = new DataOutputStream( new BufferedOutputStream( openFileOutput( filename, MODE_PRIVATE ) ) );
                        // Write the PlaylistFile
                        loader.write( dos );
                        loader.state = TaskState.DONE;
                    }
                    catch ( IOException e )
                    {
                        loader.state = TaskState.ERROR;
                        // Rethrown to the outer catch, so SAVED and the success broadcast are
                        // skipped.
                        throw e;
                    }
                    finally
                    {
                        // Close the output stream
                        if ( dos != null )
                        {
                            // Flush sits in its own try with close in finally, so the stream is
                            // closed even when flushing fails. A flush or close failure also
                            // reaches the outer catch and reports ERROR_SAVING, even after a
                            // successful write.
                            try
                            {
                                try
                                {
                                    dos.flush();
                                }
                                finally
                                {
                                    dos.close();
                                }
                            }
                            catch ( IOException e )
                            {
                                throw e;
                            }
                        }
                    }

                    // Reached only when write, flush and close all succeed.
                    setStatus( CacheStatus.SAVED );
                    // All done, now broadcast the fact
                    Intent intent = new Intent();
                    // The saved broadcast carries only the filename, not the playlist.
                    intent.setAction( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                    intent.addCategory( Intent.CATEGORY_DEFAULT );
                    intent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME", filename );
                    sendBroadcast( intent );
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                    setStatus( CacheStatus.ERROR_SAVING );
                    broadcastError( filename, null );
                }
            }
        }
    }

    ////////////////////////////////////////

    private void setStatus( final CacheStatus cacheStatus )
    {
        // Updates both the field and the shared preference; commit() writes synchronously, so
        // readStatus in another component sees the new value once this returns.
        status = cacheStatus;
        SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager", Context.MODE_PRIVATE );
        if ( prefs != null )
        {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null )
            {
                // This is so other threads can quickly get the cache status
                editor.putString( "STATUS", cacheStatus.name() );
                editor.commit();
            }
        }
    }

    ////////////////////////////////////////

    private void broadcastError( final String filename, final String id )
    {
        // Reads the status from the field, so callers must call setStatus first, as each call site
        // in this class does; filename and id are added only when non-null.
        Intent intent = new Intent();
        intent.setAction( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.ERROR" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.STATUS", status.name() );
        if ( filename != null )
            intent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME", filename );
        if ( id != null )
            intent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST_ID", id );
        sendBroadcast( intent );
    }

    ////////////////////////////////////////

    // *******************************************************************************
    // * Package Methods
    // *******************************************************************************

    ////////////////////////////////////////

    static boolean isRunning( final ContextWrapper contextWrapper )
    {
        // Reads the persisted status, so any component can ask without binding to the service;
        // UNKNOWN and all finished or error states give false.
        CacheStatus status = readStatus( contextWrapper );
        return status == CacheStatus.LOADING || status == CacheStatus.EXPANDING || status == CacheStatus.SAVING;
    }

    ////////////////////////////////////////

    static boolean isExpanding( final ContextWrapper contextWrapper )
    {
        return readStatus( contextWrapper ) == CacheStatus.EXPANDING;
    }

    ////////////////////////////////////////

    static boolean isLoading( final ContextWrapper contextWrapper )
    {
        // EXPANDING counts as loading as well as LOADING.
        CacheStatus status = readStatus( contextWrapper );
        return status == CacheStatus.LOADING || status == CacheStatus.EXPANDING;
    }

    ////////////////////////////////////////

    static boolean isSaving( final ContextWrapper contextWrapper )
    {
        // EXPANDING counts as saving as well as SAVING.
        CacheStatus status = readStatus( contextWrapper );
        return status == CacheStatus.SAVING || status == CacheStatus.EXPANDING;
    }

    ////////////////////////////////////////

    // *******************************************************************************
    // * Private Methods
    // *******************************************************************************

    private static CacheStatus readStatus( final ContextWrapper contextWrapper )
    {
        // Falls back to UNKNOWN when the key is absent. Enum.valueOf throws
        // IllegalArgumentException if the stored text is not a CacheStatus constant name.
        CacheStatus status = CacheStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager", Context.MODE_PRIVATE );
        if ( prefs != null && prefs.contains( "STATUS" ) )
            status = CacheStatus.valueOf( prefs.getString( "STATUS", CacheStatus.UNKNOWN.name() ) );
        return status;
    }

    ////////////////////////////////////////

    // *******************************************************************************
    // * Inherited Methods
    // *******************************************************************************

    ////////////////////////////////////////

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    ////////////////////////////////////////

    @Override
    public void onDestroy()
    {
        // NOTE: We never cancel an active save operation
        if ( status != CacheStatus.SAVING )
        {
            // Only a pending or running loader is marked cancelled; a finished one is left as it
            // is.
            if ( loader != null && ( loader.state == TaskState.PENDING || loader.state == TaskState.RUNNING ) )
                loader.state = TaskState.CANCELLED;
        }
        // The expander is cancelled when it is running or already finished.
        if ( expander != null && ( expander.isRunning() || expander.isFinished() ) )
            expander.cancel();
        super.onDestroy();
    }

    ////////////////////////////////////////

    @Override
    protected void onHandleIntent( Intent intent )
    {
        // IntentService hands intents to this method one at a time on its worker thread, so one
        // request's status changes finish before the next request starts.
        if ( intent != null )
        {
            final String action = intent.getAction();
            if ( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.action.LOAD".equals( action ) )
            {
                // Set before validation, so isLoading reports true for the whole load.
                setStatus( CacheStatus.LOADING );
                String filename = intent.getStringExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME" );
                // Defaults to one day when the extra is absent; a value of zero or less turns off
                // the freshness check in loadPlaylist.
                long maxAge = intent.getLongExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS );
                if ( filename == null || "".equals( filename ) )
                {
                    setStatus( CacheStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
                else
                {
                    Playlist playlist = loadPlaylist( filename, maxAge );
                    // Three causes are reported the same way: a CANCEL flag, an empty loaded file,
                    // or a cancelled expander left from an earlier EXPAND. An empty cache file
                    // therefore broadcasts ERROR with CANCELLED_LOADING rather than
                    // PLAYLIST_NOT_LOADED.
                    if ( cancelled || ( loader != null && loader.isEmpty() ) || ( expander != null && expander.isCancelled() ) )
                    {
                        setStatus( CacheStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                    else if ( playlist != null )
                    {
                        if ( playlist != null )
                        {
                            Intent localIntent = new Intent();
                            localIntent.setAction( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                            localIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            // The whole Playlist travels in the broadcast as a parcelable extra,
                            // the same form EXPAND and SAVE read back with getParcelableExtra.
                            localIntent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST", playlist );
                            localIntent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME", filename );
                            sendBroadcast( localIntent );
                        }
                    }
                    else
                    {
                        // A null result that was not cancelled. The STATUS extra tells receivers
                        // why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the file was in
                        // ERROR state.
                        Intent localIntent = new Intent();
                        localIntent.setAction( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                        localIntent.addCategory( Intent.CATEGORY_DEFAULT );
                        localIntent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.STATUS", status.name() );
                        localIntent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME", filename );
                        sendBroadcast( localIntent );
                    }
                }
            }
            else if ( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.action.EXPAND".equals( action ) )
            {
                // Set before the source is read, so isExpanding, isLoading and isSaving all report
                // true during the build.
                setStatus( CacheStatus.EXPANDING );
                Playlist source = intent.getParcelableExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST" );
                if ( source == null )
                {
                    setStatus( CacheStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
                else
                {
                    final String id = source.getId();
                    // Each resource ID defaults to 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.FILES_RES_ID", 0 );
                    final int titlesResId = intent.getIntExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.TITLES_RES_ID", 0 );
                    final int descriptionsResId = intent.getIntExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                    final int trackTypesResId = intent.getIntExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
                    final String filename = intent.getStringExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME" );
                    final boolean fileIsOK = !"".equals( filename );
                    // Saving needs SAVE_AFTER_EXPANDING and a filename that is not the empty
                    // string; savePlaylist checks the filename again for null or empty.
                    final boolean save = fileIsOK && intent.getBooleanExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
                    Playlist playlist = null;
                    // Checked before any resources are read, so a cancelled service returns
                    // without building.
                    if ( cancelled )
                    {
                        setStatus( CacheStatus.CANCELLED_EXPANDING );
                        broadcastError( null, source.getId() );
                        return;
                    }
                    else if ( source != null )
                    {
                        Resources resources = getResources();
                        if ( resources != null )
                        {
                            // Stored in the field before build, so a CANCEL arriving on the main
                            // thread during the build can reach it.
                            expander = new PlaylistExpander( source.getId(), source.getTitle() );
                            if ( expander != null )
                            {
                                // Looked up in the same order as the setResources arguments:
                                // files, titles, descriptions, track types.
                                final String[] files = resources.getStringArray( filesResId );
                                final String[] titles = resources.getStringArray( titlesResId );
                                final String[] descriptions = resources.getStringArray( descriptionsResId );
                                final String[] trackTypes = resources.getStringArray( trackTypesResId );
                                // Expand the given source
                                playlist = expander.setSource( source.getSource() )
                                        .setCategory( source.getCategory() )
                                        .setGenre( source.getGenre() )
                                        .setAuthor( source.getAuthor() )
                                        .setResources( files, titles, descriptions, trackTypes )
                                        .build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a playlist built after a
                    // cancel is discarded and never broadcast or saved.
                    if ( expander != null && expander.isCancelled() )
                    {
                        setStatus( CacheStatus.CANCELLED_EXPANDING );
                        broadcastError( null, id );
                    }
                    else if ( playlist != null )
                    {
                        // EXPANDED is set and broadcast before any save, so receivers see the
                        // expanded playlist before SAVING, then SAVED or ERROR_SAVING.
                        setStatus( CacheStatus.EXPANDED );
                        if ( playlist != null )
                        {
                            Intent localIntent = new Intent();
                            localIntent.setAction( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                            localIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            localIntent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST", playlist );
                            localIntent.putExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST_ID", playlist.getId() );
                            sendBroadcast( localIntent );
                        }
                        if ( save )
                            savePlaylist( playlist, filename );
                    }
                    else
                    {
                        // The build returned null, or resources were unavailable, without a
                        // cancel.
                        setStatus( CacheStatus.ERROR_EXPANDING );
                        broadcastError( null, id );
                    }
                }
            }
            else if ( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.action.SAVE".equals( action ) )
            {
                // Set before the extras are read; savePlaylist sets it again or switches to
                // ERROR_SAVING if the extras are missing.
                setStatus( CacheStatus.SAVING );
                Playlist playlist = intent.getParcelableExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST" );
                String filename = intent.getStringExtra( "com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME" );
                savePlaylist( playlist, filename );
            }
            else if ( "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.action.CANCEL".equals( action ) )
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    ////////////////////////////////////////

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        // Service delivers onStartCommand on the main thread before IntentService queues the
        // intent, so a CANCEL takes effect while the worker is busy. stopSelf then stops the
        // service, which runs onDestroy and its own cancellation. The intent is still passed to
        // super, and onHandleIntent ignores it if it arrives.
        if ( intent != null && "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.action.CANCEL".equals( intent.getAction() ) )
        {
            // Set first, so the worker's checks see the cancel even if the loader or expander
            // field is not yet assigned.
            cancelled = true;
            if ( loader != null )
                loader.state = TaskState.CANCELLED;
            if ( expander != null )
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand( intent, flags, startId );
    }

    ////////////////////////////////////////
}
