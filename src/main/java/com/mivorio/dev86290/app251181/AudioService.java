/*
 * Runs playback as both a started and a bound service. Start intents map to play, pause, stop,
 * next and previous. setState is the single place that drives MediaPlayerWrapper, audio focus, the
 * playlist's state, the STATE_CHANGED broadcast and the notification. playTrack resets the player
 * and posts PlayTrackRunnable, and the player's prepared, completion and error callbacks lead back
 * into setState. Timed work runs on a main-looper Handler: the once-a-second position update, and
 * for live streams the delayed ICY reads that scheduleLoad queues.
 */
package com.mivorio.dev86290.app251181;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Plays a playlist's tracks through MediaPlayerWrapper, started with the audio.action.* intents
 * and bound by the screens. It follows the playlist's repeat mode and play order, holds audio
 * focus while playing, and broadcasts STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED and ERROR. A live stream's now-playing text comes from its ICY
 * metadata and its status page.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {
	/**
	 * Action strings are built by appending PLAY, PAUSE and so on; onStartCommand compares against
	 * the getters below, so a subclass can change an action by overriding its getter.
	 */
	private static final String ACTION = "com.mivorio.dev86290.app251181.audio.action.";
	static final String STATE_CHANGED = "com.mivorio.dev86290.app251181.broadcast.STATE_CHANGED";
	static final String POSITION_CHANGED = "com.mivorio.dev86290.app251181.broadcast.POSITION_CHANGED";
	static final String TRACK_CHANGED = "com.mivorio.dev86290.app251181.broadcast.TRACK_CHANGED";
	static final String NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app251181.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String ERROR = "com.mivorio.dev86290.app251181.broadcast.ERROR";
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app251181.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app251181.extra.PLAYER_TYPE";
	static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app251181.extra.SEEK_TO";
	static final String EXTRA_STATE = "com.mivorio.dev86290.app251181.extra.STATE";
	static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app251181.extra.CURRENT_ITEM";
	static final String EXTRA_FILE = "com.mivorio.dev86290.app251181.extra.FILE";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app251181.extra.SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app251181.extra.ERROR_MESSAGE";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev86290.app251181.extra.NOW_PLAYING_TEXT";

	// Live-stream monitor: delays in ms between metadata reads, and how many failed reads in a row
	// are retried, with and without a network that is not Wi-Fi or Ethernet.
	static final long CONNECTED_RETRY_BASE = 15000L;
	static final long DISCONNECTED_RETRY_BASE = 30000L;
	static final long CONNECTED_BACKOFF = 20000L;
	static final long DISCONNECTED_BACKOFF = 60000L;
	static final int CONNECTED_MAX_RETRIES = 5;
	static final int DISCONNECTED_MAX_RETRIES = 3;
	static final long CONNECTED_DELAY = 30000L;
	static final long DISCONNECTED_DELAY = 60000L;
	/**
	 * How long one ICY metadata read may take; it is passed to each IcyMetadataTask.
	 */
	static final long ICY_TIMEOUT = 10000L;
	/**
	 * Spacing between POSITION_CHANGED broadcasts while playing.
	 */
	private static final long UPDATE_INTERVAL = 1000L;
	private static final int NOTIFICATION_ID = 1;

	MediaPlayerWrapper player;
	PlayerControls controller;
	AudioFocusHelper focusManager;
	/**
	 * Set to Focused by a granted request or onFocusGained, lowered to Ducking or NoFocus by
	 * onFocusLost, and reset to NoFocus on stop.
	 */
	FocusState focusState = FocusState.NoFocus;
	PlayerState playerState = PlayerState.Stopped;
	Playlist playlist;
	/** The track loaded into the player. */
	AudioItem queueEntry;
	/** What plays now: the track, its url replaced by the title its tags, ICY data or status page give. */
	AudioItem currentItem;
	/** Whose key a live stream's monitor falls back to when the status page gives nothing. */
	AudioItem fallbackTrack;
	/**
	 * Set back to 0 by playTrack and restartTrackMonitor.
	 */
	int retryCount;
	/**
	 * Player type from EXTRA_PLAYER_TYPE of the last bind or start intent; an intent without that
	 * extra keeps the old value.
	 */
	int mode;
	private boolean userRequested;
	private boolean autoAdvance = true;
	private boolean cacheAvailable;
	/**
	 * Set only when a focus loss paused playback, so onFocusGained resumes just that pause and not
	 * one the user asked for; pausePlayback clears it.
	 */
	private boolean pausedByFocusLoss;
	/**
	 * Seek target kept until the player is prepared; onPrepared applies a positive value once and
	 * then clears it.
	 */
	private int pendingSeek;
	private String nowPlayingText = "";
	private String statusText = "";
	private Handler handler;
	private ServiceUpdateRunnable updateRunnable;
	private LoadTrackRunnable pendingLoad;
	private IcyMetadataTask icyTask;
	private TrackInfoLoader statsLoader;
	private MetadataLoader metadataLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Main-looper handler for the position timer, deferred track setup and delayed metadata
		// reads.
		handler = new Handler(Looper.getMainLooper());
		updateRunnable = new ServiceUpdateRunnable(this);
		player = new MediaPlayerWrapper();
		// The service registers itself for the wrapper's events, so onPrepared, onCompletion and
		// onError below receive them.
		player.preparedListener = this;
		player.completionListener = this;
		player.errorListener = this;
		controller = player.getControls();
		focusManager = new AudioFocusHelper(this, this);
	}

	@Override
	public void onDestroy() {
		// Stopping first resets the player, gives up focus, cancels tasks and removes the
		// notification; only after that is the underlying MediaPlayer released.
		stopPlayback();
		handler.removeCallbacksAndMessages(null);
		player.player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding can set the player type too; each bind returns a new ServiceBinder on this
		// service.
		mode = intent.getIntExtra(EXTRA_PLAYER_TYPE, mode);
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or one without an action is ignored; unknown actions, REWIND included,
		// fall through as well.
		String action = intent != null ? intent.getAction() : null;
		if (action != null) {
			mode = intent.getIntExtra(EXTRA_PLAYER_TYPE, mode);
			if (action.equals(getPlayAction())) {
				restartPlayback(intent);
			} else if (action.equals(getPauseAction())) {
				pausePlayback();
			} else if (action.equals(getStopAction())) {
				stopPlayback();
			} else if (action.equals(getNextAction())) {
				skipPlayback();
			} else if (action.equals(getPreviousAction())) {
				previousPlayback();
			}
		}
		// With NOT_STICKY, a killed service isn't recreated until a new start intent arrives.
		return Service.START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public String getRewindAction() {
		return ACTION + "REWIND";
	}

	/** Icon levels of the notification while playing and while paused. */
	int getStatePlaying() {
		return 0;
	}

	int getStatePaused() {
		return 1;
	}

	// Hooks that a subclass may silence: the playback events and the broadcasts they send.
	protected void onPlaybackStarted() {
		// The timer restarts with every Playing state, including a resume after a pause.
		startUpdateTimer();
		if (queueEntry != null && queueEntry.isStreamOnly()) {
			// The monitor reads the stream's ICY title now and its status page beside it; when
			// the page gives nothing it falls back to the stream's own metadata.
			fallbackTrack = queueEntry;
			loadTrack(queueEntry.getKey());
			if (statsLoader != null) {
				// Only one status-page loader runs at a time; an older one is cancelled before a
				// new one starts.
				statsLoader.cancel(true);
			}
			statsLoader = new TrackInfoLoader(new TrackChangeCallback(this));
			statsLoader.execute(queueEntry.getUrl());
		}
	}

	protected void onPlaybackPaused() {
		// Stops the position timer and sends one last POSITION_CHANGED, so listeners keep the
		// paused position.
		handler.removeCallbacks(updateRunnable);
		if (queueEntry != null) {
			onPositionChanged(queueEntry.getKey(), getCurrentPosition());
		}
	}

	protected void onPlaybackStopped() {
		handler.removeCallbacks(updateRunnable);
		cancelTasks();
	}

	/** Moves on as the playlist's repeat mode and play order say, else stops. */
	protected void onPlaybackCompleted() {
		// moveToNext with COMPLETION lets the playlist apply its repeat mode; a false answer,
		// autoAdvance turned off or no playlist all end in Stopped.
		if (autoAdvance && playlist != null && playlist.moveToNext(PlaylistTrigger.COMPLETION)) {
			playTrack(playlist.getCurrentItem(), 0);
		} else {
			setState(PlayerState.Stopped);
		}
	}

	protected void onSourceChanged(String newTitle) {
		Intent intent = newBroadcast(NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, newTitle);
		sendBroadcast(intent);
	}

	protected void onPositionChanged(String src, long newPosition) {
		Intent intent = newBroadcast(POSITION_CHANGED);
		intent.putExtra(EXTRA_FILE, src);
		intent.putExtra(EXTRA_SEEK_POSITION, (int) newPosition);
		sendBroadcast(intent);
	}

	final void onItemChanged(AudioItem item) {
		Intent intent = newBroadcast(TRACK_CHANGED);
		intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.indexOfItem(item) : -1);
		intent.putExtra(EXTRA_CURRENT_ITEM, item);
		sendBroadcast(intent);
	}

	/** The now-playing text: a title that metadata gave the current item, else its own title. */
	final void refreshMetadata() {
		String text = "";
		if (currentItem != null) {
			text = currentItem.getTitle();
			String title = currentItem.getUrl();
			// Example: a stream item titled Radio One whose url field was replaced by the metadata
			// title Song A shows Song A; while url still equals the loaded track's url, the item's
			// own title is shown.
			if (queueEntry != null && title.length() > 0 && !title.equals(queueEntry.getUrl())) {
				text = title;
			}
		}
		nowPlayingText = text;
		// The text goes to the notification first, then to listeners through
		// NOW_PLAYING_TEXT_CHANGED.
		notifyStatus(text);
		updateNotification();
		onSourceChanged(text);
	}

	final void onLocalMetadataLoaded() {
		metadataLoader = null;
	}

	private Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		// Broadcasts are limited to this app's package.
		intent.setPackage(getPackageName());
		return intent;
	}

	/**
	 * Applies a state to the player (Playing starts it with audio focus, Paused pauses it,
	 * Stopped resets it) and broadcasts each change.
	 */
	final void setState(PlayerState newState) {
		if (newState == PlayerState.Playing) {
			// The start does not wait on the request's result; focusState changes only when the
			// request is granted.
			requestAudioFocus();
			// Commands the wrapper refuses in its current state are skipped, but the hooks below
			// run anyway.
			if (player.isCommandAllowed(MediaAction.START)) {
				player.start();
			}
			onPlaybackStarted();
		} else if (newState == PlayerState.Paused) {
			if (player.isCommandAllowed(MediaAction.PAUSE)) {
				player.pause();
			}
			onPlaybackPaused();
		} else if (newState == PlayerState.Stopped) {
			player.reset();
			focusManager.abandonFocus();
			focusState = FocusState.NoFocus;
			onPlaybackStopped();
		}
		// The playlist receives every state, even an unchanged one; the broadcast below goes out
		// only on a change.
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		if (newState != playerState) {
			playerState = newState;
			Intent intent = newBroadcast(STATE_CHANGED);
			intent.putExtra(EXTRA_STATE, newState.name());
			intent.putExtra(EXTRA_PLAYER_TYPE, mode);
			intent.putExtra(EXTRA_CURRENT_ITEM, queueEntry);
			sendBroadcast(intent);
		}
		// The notification is rebuilt on every call, whether the state changed or not.
		updateNotification();
	}

	void requestAudioFocus() {
		if (focusManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = FocusState.Focused;
		}
	}

	@Override
	public void onFocusGained() {
		focusState = FocusState.Focused;
		// Restores full volume after ducking; a pause caused by focus loss resumes only while the
		// player is still Paused.
		if (player.isCommandAllowed(MediaAction.SET_VOLUME)) {
			player.setVolume(1.0f, 1.0f);
		}
		if (pausedByFocusLoss && playerState == PlayerState.Paused) {
			pausedByFocusLoss = false;
			setState(PlayerState.Playing);
		}
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		if (canDuck) {
			focusState = FocusState.Ducking;
			if (player.isCommandAllowed(MediaAction.SET_VOLUME)) {
				// While ducking, playback continues at a fifth of full volume.
				player.setVolume(0.2f, 0.2f);
			}
		} else {
			focusState = FocusState.NoFocus;
			if (playerState == PlayerState.Playing) {
				// The flag is set after setState, which doesn't read it, and marks this pause for
				// onFocusGained to undo.
				setState(PlayerState.Paused);
				pausedByFocusLoss = true;
			}
		}
	}

	/**
	 * PLAY: resumes the loaded track when the intent names it (or names none), else plays the
	 * playlist's track at TRACK_INDEX from SEEK_TO; a playlist with no track chosen yet plays from its first.
	 */
	void restartPlayback(Intent playIntent) {
		// Example: with no TRACK_INDEX and a playlist whose current index is -1, max(-1, 0) gives
		// 0, the first track; without a playlist the index is not used and the loaded track is
		// replayed.
		int index = Math.max(playIntent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1), 0);
		int seekTo = playIntent.getIntExtra(EXTRA_SEEK_TO, -1);
		AudioItem item = playlist != null ? playlist.getItem(index) : queueEntry;
		if (item == null) {
			return;
		}
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// When the URL and title match and media is still loaded, the code seeks if asked and
		// resumes, but leaves a track that is still preparing to onPrepared.
		if (item.isSameAs(queueEntry) && player.hasMedia()) {
			if (seekTo >= 0) {
				seekTo(seekTo);
			}
			if (playerState != PlayerState.Preparing) {
				setState(PlayerState.Playing);
			}
		} else {
			// A different track, or no track loaded, starts fresh; a seekTo of -1 becomes 0 in
			// playTrack.
			playTrack(item, seekTo);
		}
	}

	final void playTrack(AudioItem item, int seekTo) {
		// Old ICY, status and metadata tasks are cancelled first, so they are not left running for
		// the new track.
		cancelTasks();
		player.reset();
		queueEntry = item;
		currentItem = item;
		retryCount = 0;
		pendingSeek = Math.max(seekTo, 0);
		onItemChanged(item);
		refreshMetadata();
		// Preparing matches no branch in setState, so the call only records and broadcasts the
		// state and updates the playlist and notification.
		setState(PlayerState.Preparing);
		// The player is set up after the caller returns, never inside one of its own callbacks.
		handler.post(new PlayTrackRunnable(this, getSource(item)));
	}

	private String getSource(AudioItem item) {
		if (item.isAsset()) {
			String folder = playlist != null ? playlist.getFolder() : "";
			return "file:///android_asset/" + (folder.length() > 0 ? folder + "/" : "") + item.getUri();
		}
		// A downloaded episode plays from the cache while the cache's storage is there.
		File cached = new File(AudioCacheMap.EMPTY.getPath(item.getUrl()));
		// EMPTY has no entries, so its getPath works from the URL alone and gives the cache folder
		// plus the file name the URL yields.
		if (cacheAvailable && cached.exists()) {
			return "file://" + cached.getPath();
		}
		return item.getUrl();
	}

	final void playSource(String source) {
		try {
			player.reset();
			player.setDataSource(source);
			player.prepareAsync();
			// Only a file source has local tags to read; MetadataLoader is given the path part of
			// the file URI.
			if (player.isFileSource()) {
				metadataLoader = new MetadataLoader(new MetadataCallback(this));
				metadataLoader.execute(Uri.parse(source).getPath());
			}
		} catch (IOException e) {
			// A bad source or a wrong player state ends the same way as a player error: an ERROR
			// broadcast and the Stopped state.
			onError(player.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (RuntimeException e) {
			onError(player.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	void pausePlayback() {
		pausedByFocusLoss = false;
		// PAUSE while not playing does nothing, but it always clears the focus-loss flag, so a
		// later focus gain won't resume.
		if (playerState == PlayerState.Playing) {
			setState(PlayerState.Paused);
		}
	}

	void stopPlayback() {
		setState(PlayerState.Stopped);
	}

	/** Next track; at the end of the playlist it wraps only when repeating all, else it stops. */
	void skipPlayback() {
		if (playlist != null && playlist.moveToNext(PlaylistTrigger.MANUAL)) {
			playTrack(playlist.getCurrentItem(), 0);
		} else {
			stopPlayback();
		}
	}

	/** Track before; on the first track (not repeating all) the track starts over. */
	void previousPlayback() {
		if (playlist != null && playlist.moveToPrevious()) {
			playTrack(playlist.getCurrentItem(), 0);
		} else {
			rewindPlayback();
		}
	}

	void rewindPlayback() {
		// Before preparation the 0 is stored as the pending seek, which onPrepared treats as
		// nothing to do.
		seekTo(0);
	}

	/** URL intent: plays the intent's data URL on its own. */
	void handleUrlIntent(Intent intent) {
		String url = intent.getDataString();
		if (url != null && url.length() > 0) {
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.url = url;
			String name = Uri.parse(url).getLastPathSegment();
			builder.title = name != null ? name : url;
			playTrack(builder.build(), 0);
		}
	}

	public final void seekTo(int milliseconds) {
		if (player.isCommandAllowed(MediaAction.SEEK_TO)) {
			player.seekTo(milliseconds);
			// Listeners hear the new position at once instead of waiting for the next timer tick.
			onPositionChanged(queueEntry != null ? queueEntry.getKey() : "", milliseconds);
		} else {
			// Before preparation the target is kept here and applied by onPrepared.
			pendingSeek = milliseconds;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A pending 0 is skipped because a newly prepared track already starts there.
		if (pendingSeek > 0) {
			player.seekTo(pendingSeek);
			pendingSeek = 0;
		}
		setState(PlayerState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onPlaybackCompleted();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Intent intent = newBroadcast(ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, getTrackTitle()));
		sendBroadcast(intent);
		setState(PlayerState.Stopped);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	// The periodic position update while playing.
	final void startUpdateTimer() {
		// Removing first keeps a single update chain when play is requested repeatedly.
		handler.removeCallbacks(updateRunnable);
		handler.post(updateRunnable);
	}

	final void updateService() {
		// The chain ends on its own: once the player stops playing or no track is loaded, nothing
		// is reposted.
		if (queueEntry != null && player.isPlaying()) {
			onPositionChanged(queueEntry.getKey(), getCurrentPosition());
			handler.postDelayed(updateRunnable, UPDATE_INTERVAL);
		}
	}

	// The live-stream monitor: LoadTrackRunnable reads the ICY title again after a delay.
	final void loadTrack(String id) {
		AudioItem entry = queueEntry;
		// A read runs only for a live stream that isn't stopped, and only when id is still the key
		// of the loaded or current item, so a delayed read for an older stream is dropped.
		if (entry != null && entry.isStreamOnly() && playerState != PlayerState.Stopped
				&& (id.equals(entry.getKey()) || (currentItem != null && id.equals(currentItem.getKey())))) {
			if (icyTask != null) {
				icyTask.cancel(true);
			}
			icyTask = new IcyMetadataTask(new PlaybackRetryCallback(this), ICY_TIMEOUT);
			icyTask.execute(new String[] {entry.getUrl()});
		}
	}

	/** A title was read: failed reads are counted afresh. */
	final void restartTrackMonitor() {
		retryCount = 0;
	}

	final void scheduleLoad(String id, long delay) {
		// Only one delayed read is pending at a time; scheduling a new one replaces the previous
		// one.
		cancelPending();
		pendingLoad = new LoadTrackRunnable(this, id);
		handler.postDelayed(pendingLoad, delay);
	}

	final void cancelPending() {
		if (pendingLoad != null) {
			handler.removeCallbacks(pendingLoad);
			pendingLoad = null;
		}
	}

	private void cancelTasks() {
		cancelPending();
		if (icyTask != null) {
			icyTask.cancel(true);
			icyTask = null;
		}
		if (statsLoader != null) {
			statsLoader.cancel(true);
			statsLoader = null;
		}
		if (metadataLoader != null) {
			metadataLoader.cancel(true);
			metadataLoader = null;
		}
	}

	final String getTrackTitle() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	final void notifyStatus(String text) {
		statusText = text;
	}

	/** Shows what plays in a notification while a track is loaded. */
	final void updateNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Stopped removes the notification; Playing makes it ongoing, while Paused lets the user
		// dismiss it.
		if (playerState == PlayerState.Stopped) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		boolean playing = playerState == PlayerState.Playing;
		Notification notification = new Notification.Builder(this)
			.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause,
				playing ? getStatePlaying() : getStatePaused())
			.setContentTitle(getString(R.string.app_name))
			.setContentText(statusText)
			.setOngoing(playing)
			.build();
		manager.notify(NOTIFICATION_ID, notification);
	}

	public final Playlist getPlaylist() {
		return playlist;
	}

	public final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Gives the playlist the service's player state. */
	public final void refreshQueue() {
		if (playlist != null) {
			playlist.setPlayerState(playerState);
		}
	}

	public final void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public final PlayOrder getPlayOrder() {
		// Without a playlist the order reads as SEQUENTIAL.
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public final void setCacheAvailable(boolean available) {
		cacheAvailable = available;
	}

	public final void setUserRequested(boolean requested) {
		userRequested = requested;
	}

	public final void setAutoAdvance(boolean advance) {
		autoAdvance = advance;
	}

	public final int getMode() {
		return mode;
	}

	/** The loaded track; the empty item before any. */
	public final AudioItem getCurrentItem() {
		return queueEntry != null ? queueEntry : AudioItem.empty();
	}

	public final int getCurrentIndex() {
		return playlist != null ? playlist.indexOfItem(queueEntry) : -1;
	}

	public final PlayerState getPlaybackState() {
		return playerState;
	}

	public final String getNowPlayingText() {
		return nowPlayingText;
	}

	public final boolean isActive() {
		return playerState != PlayerState.Stopped;
	}

	public final boolean isPlaying() {
		return player.isPlaying();
	}

	public final boolean isPaused() {
		return playerState == PlayerState.Paused;
	}

	/** True once the loaded track can report its duration and be sought. */
	public final boolean isPrepared() {
		return player.isCommandAllowed(MediaAction.SEEK_TO);
	}

	public final boolean isStreaming() {
		return player.isRemoteSource();
	}

	public final boolean isLocalSource() {
		return player.isFileSource();
	}

	public final int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public final int getDuration() {
		return player.getDuration();
	}
}
