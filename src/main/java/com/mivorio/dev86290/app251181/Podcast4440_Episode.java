/*
 * Shows one episode of a podcast playlist and drives its playback and download through two bound
 * services, one for audio and one for the download cache. onStart binds both services, registers
 * three broadcast receivers and shows the track picked by trackIndex or by the launching intent.
 * onStop saves the cache file, unbinds, unregisters the receivers and drops cached view
 * references. Clicks, the long-press menu and the options menu call the bound services directly;
 * for download, delete and cache saving they send a start intent instead when the cache service is
 * not bound. Broadcasts about player state, position, downloads and cache status are matched
 * against the shown episode's URL before they touch the status line, seek bar, progress bar,
 * controls or menus. The seek position of each episode is stored in the cache service under its
 * URL, so the seek bar can be restored on a later visit.
 */
package com.mivorio.dev86290.app251181;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast4440_Episode extends SherlockActivity {
	
	/**
	 * Name of the cache file that onStop asks the cache service to save; a CACHE_LOADED broadcast
	 * refreshes the download menu only when it names this file.
	 */
	private static final String CACHE_FILE_NAME = "Podcast4440_cache.dat";
	
	/**
	 * Action used to bind the cache service and the broadcast actions it sends; the receivers
	 * compare incoming actions with these exact strings, so they must match what the service
	 * sends.
	 */
	private static final String CACHE_SERVICE_ACTION = "com.mivorio.dev86290.app251181.AudioCache.action.START";
	private static final String CACHE_LOADED = "com.mivorio.dev86290.app251181.AudioCache.broadcast.LOADED";
	private static final String CACHE_DOWNLOADING = "com.mivorio.dev86290.app251181.AudioCache.broadcast.DOWNLOADING";
	
	private static final String CACHE_DOWNLOADED = "com.mivorio.dev86290.app251181.AudioCache.broadcast.DOWNLOADED";
	private static final String CACHE_ALREADY_IN_CACHE = "com.mivorio.dev86290.app251181.AudioCache.broadcast.ALREADY_IN_CACHE";
	private static final String CACHE_DELETED = "com.mivorio.dev86290.app251181.AudioCache.broadcast.DELETED";
	
	private static final String CACHE_CANCELLED = "com.mivorio.dev86290.app251181.AudioCache.broadcast.CANCELLED";
	private static final String CACHE_ERROR = "com.mivorio.dev86290.app251181.AudioCache.broadcast.ERROR";
	private static final String CACHE_STATUS_CHANGE = "com.mivorio.dev86290.app251181.AudioCache.broadcast.STATUS_CHANGE";
	
	/**
	 * Action used to bind the audio service, and the actions started on it to play, pause or stop.
	 */
	private static final String AUDIO_SERVICE_ACTION = "com.mivorio.dev86290.app251181.audio.action.START";
	private static final String PLAY_ACTION = "com.mivorio.dev86290.app251181.audio.action.PLAY";
	private static final String PAUSE_ACTION = "com.mivorio.dev86290.app251181.audio.action.PAUSE";
	private static final String STOP_ACTION = "com.mivorio.dev86290.app251181.audio.action.STOP";
	/**
	 * Broadcasts from the audio service that AudioServiceReceiver handles; onStart adds all five
	 * to its filter.
	 */
	private static final String STATE_CHANGED = "com.mivorio.dev86290.app251181.broadcast.STATE_CHANGED";
	
	private static final String POSITION_CHANGED = "com.mivorio.dev86290.app251181.broadcast.POSITION_CHANGED";
	private static final String NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app251181.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String TRACK_CHANGED = "com.mivorio.dev86290.app251181.broadcast.TRACK_CHANGED";
	private static final String ERROR = "com.mivorio.dev86290.app251181.broadcast.ERROR";
	
	/**
	 * Extra keys put on play intents and read from broadcasts; PARAM_PLAYLIST and
	 * INTENT_TRACK_INDEX are the short keys read from the intent that launches this activity.
	 */
	private static final String PARAM_TRACK_INDEX = "com.mivorio.dev86290.app251181.extra.TRACK_INDEX";
	private static final String PARAM_PLAYER_TYPE = "com.mivorio.dev86290.app251181.extra.PLAYER_TYPE";
	
	private static final String PARAM_SEEK_TO = "com.mivorio.dev86290.app251181.extra.SEEK_TO";
	private static final String PARAM_PLAYLIST = "PLAYLIST";
	private static final String INTENT_TRACK_INDEX = "TRACK_INDEX";
	private static final String PARAM_FILE = "com.mivorio.dev86290.app251181.extra.FILE";
	
	private static final String PARAM_SEEK_POSITION = "com.mivorio.dev86290.app251181.extra.SEEK_POSITION";
	private static final String PARAM_STATE = "com.mivorio.dev86290.app251181.extra.STATE";
	private static final String PARAM_CURRENT_ITEM = "com.mivorio.dev86290.app251181.extra.CURRENT_ITEM";
	private static final String PARAM_ERROR_MESSAGE = "com.mivorio.dev86290.app251181.extra.ERROR_MESSAGE";
	
	/**
	 * Broadcasts from the file downloader, with progress sent in bytes under PARAM_PROGRESS_BYTES
	 * and PARAM_TOTAL_BYTES. FILE_DOWNLOADER_DOWNLOADED is in the filter but matches no branch of
	 * FileDownloaderReceiver, so the end of a download reaches the screen through the cache's
	 * DOWNLOADED broadcast.
	 */
	private static final String FILE_DOWNLOADER_CANCELLED = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.CANCELLED";
	private static final String FILE_DOWNLOADER_PROGRESS = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.PROGRESS";
	
	private static final String FILE_DOWNLOADER_DOWNLOADED = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.DOWNLOADED";
	private static final String FILE_DOWNLOADER_ERROR = "com.mivorio.dev86290.app251181.FileDownloader.broadcast.ERROR";
	private static final String PARAM_FROM_URI = "com.mivorio.dev86290.app251181.extra.FROM_URI";
	
	private static final String PARAM_PROGRESS_BYTES = "com.mivorio.dev86290.app251181.extra.PROGRESS_BYTES";
	private static final String PARAM_TOTAL_BYTES = "com.mivorio.dev86290.app251181.extra.TOTAL_BYTES";
	/**
	 * Actions started on the cache service when it is not bound, so a download, delete or save
	 * request still reaches it.
	 */
	private static final String AUDIO_CACHE_DOWNLOAD_ACTION = "com.mivorio.dev86290.app251181.AudioCache.action.DOWNLOAD";
	private static final String AUDIO_CACHE_DELETE_ACTION = "com.mivorio.dev86290.app251181.AudioCache.action.DELETE";
	private static final String AUDIO_CACHE_SAVE_ACTION = "com.mivorio.dev86290.app251181.AudioCache.action.SAVE_CACHE";

	private static final String PARAM_FILENAME = "com.mivorio.dev86290.app251181.extra.FILENAME";
	private static final String PARAM_AUTOPLAY = "com.mivorio.dev86290.app251181.extra.AUTOPLAY";
	
	/**
	 * Player type put on every play intent and checked on STATE_CHANGED broadcasts; state from
	 * another player type resets the controls instead of being shown.
	 */
	private static final int PLAYER_TYPE_PODCAST = 2;
	
	/**
	 * Item ids for the long-press menu built in onCreateContextMenu and handled in
	 * onContextItemSelected.
	 */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;
	
	/**
	 * Position of this activity in the activity_classes resource array, found in onCreate and used
	 * for the action bar title and the analytics label; -1 means no entry matched.
	 */
	int activityIndex = -1;
	/**
	 * Index of the shown episode in playlist; -1 means none is shown yet. It is saved in
	 * onSaveInstanceState and read back in onCreate.
	 */
	int trackIndex = -1;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building share text.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * Bundle key under which trackIndex survives recreation.
	 */
	private static final String PARAM_TRACK = "Track";
	
	/**
	 * Episode list, read from the launching intent's PLAYLIST extra in onStart or replaced in
	 * onNewIntent.
	 */
	Playlist playlist;
	
	/**
	 * Decides how MENU_PLAY treats an episode that is not yet downloaded; reloaded from
	 * preferences on each onStart.
	 */
	PlaybackMode playbackMode = PlaybackMode.STREAM;
	
	/**
	 * View references found lazily with findViewById and reused; statusText and seekBar are
	 * cleared in onStop so they are looked up again after a restart.
	 */
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView backgroundFrosting;
	/**
	 * Options menu items captured in onCreateOptionsMenu; they stay null until the menu exists, so
	 * every visibility update checks them first.
	 */
	private MenuItem gotoCurrentItem;
	
	SeekBar seekBar;
	ProgressBar downloadProgress;
	
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Handler created with the activity, used to post a delayed cache-state refresh after a
	 * delete.
	 */
	final Handler handler = new Handler();
	/**
	 * audioBinding and cacheBinding are set when bindService is called; together with audioBound
	 * and cacheBound they keep onStart from binding a second time while a bind is pending or done,
	 * and onStop clears all four.
	 */
	private boolean audioBinding;
	boolean audioBound;
	boolean cacheBound;
	private boolean cacheBinding;
	/**
	 * Service objects handed over by the connection classes; they are null before connection and
	 * again after onStop, so their uses sit behind null checks.
	 */
	AudioService audioService;
	private ServiceConnection audioConnection = new EpisodeAudioServiceConnection(this);
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	
	private PlayClickListener playClickListener = new PlayClickListener(this);
	private PauseClickListener pauseClickListener = new PauseClickListener(this);
	
	/**
	 * Ticker that runs EpisodeBlinkRunnable on its own handler and delay while playback is paused;
	 * it is started and stopped only through startProgressTicker and stopProgressTicker.
	 */
	private ProgressTicker progressTicker = new ProgressTicker(new EpisodeBlinkRunnable(this));
	/**
	 * Posted on the seek bar with a one-second delay by updateProgressDisplay while audio is
	 * playing.
	 */
	Runnable progressRunnable = new EpisodeProgressRunnable(this);
	boolean blinkVisible;
	private TextView statusText;
	
	/**
	 * Pauses only when the audio service holds an item of this playlist at trackIndex, and first
	 * marks the shown URL as PAUSED in the cache so the stored status agrees with the paused
	 * player.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null && playlist.containsItem(audioService.getCurrentItem()) && audioService.getCurrentIndex() == trackIndex) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
			}
			startService(new Intent(PAUSE_ACTION));
		}
	}
	
	private int getSeekPosition() {
		// Seek bar progress in milliseconds, or 0 when there is no seek bar; used as the start
		// offset of play intents.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Adds an item only when no item with that id is present, so building the menu again adds no
	 * duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, resId);
		}
	}
	
	/**
	 * This chooses how to play the shown track. Local or direct items play at once, and
	 * stream-only or non-downloadable items are ignored. Otherwise it plays while the cache
	 * reports isDownloaded, streams in STREAM mode, and in any other mode downloads with autoplay,
	 * letting the DOWNLOADED broadcast start playback. If trackIndex is not valid in the playlist,
	 * nothing happens.
	 */
	final void playWithMode(PlaybackMode playbackMode) {
		// An invalid trackIndex, including -1, turns the whole call into a no-op.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// The service gets this playlist and stops what it was playing before the new request,
			// so the index in the play intent refers to this playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.stopPlayback();
				audioService.setAutoAdvance(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Local and direct items skip every cache check; their start offset is still
				// stored under the URL.
				if (item.isLocalFile() || item.isDirect()) {
					Intent intent = new Intent(PLAY_ACTION);
					intent.putExtra(PARAM_TRACK_INDEX, trackIndex);
					intent.putExtra(PARAM_PLAYER_TYPE, PLAYER_TYPE_PODCAST);
					// The seek bar position is sent as the start offset and also stored under the
					// URL, so a later visit restores it.
					int seekTo = getSeekPosition();
					intent.putExtra(PARAM_SEEK_TO, seekTo);
					if (audioCacheService != null) {
						audioCacheService.putInt(item.getUrl(), seekTo);
					}
					setStatus(CacheState.PLAYING);
					startPlaybackService(intent);
				} else if (item.isStreamOnly() || !item.isDownloadable()) {
					// do nothing
				} else if (audioCacheService != null) {
					// Already downloaded: the status reads STREAMING only when the service is
					// still streaming this same URL, otherwise PLAYING.
					if (audioCacheService.isDownloaded(item.getUrl())) {
						Intent intent = new Intent(PLAY_ACTION);
						intent.putExtra(PARAM_TRACK_INDEX, trackIndex);
						intent.putExtra(PARAM_PLAYER_TYPE, PLAYER_TYPE_PODCAST);
						int seekTo = getSeekPosition();
						intent.putExtra(PARAM_SEEK_TO, seekTo);
						audioCacheService.putInt(item.getUrl(), seekTo);
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
							setStatus(CacheState.STREAMING);
						} else {
							setStatus(CacheState.PLAYING);
						}
						startPlaybackService(intent);
					} else if (playbackMode == PlaybackMode.STREAM) {
						Intent intent = new Intent(PLAY_ACTION);
						intent.putExtra(PARAM_TRACK_INDEX, trackIndex);
						intent.putExtra(PARAM_PLAYER_TYPE, PLAYER_TYPE_PODCAST);
						int seekTo = getSeekPosition();
						intent.putExtra(PARAM_SEEK_TO, seekTo);
						audioCacheService.putInt(item.getUrl(), seekTo);
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isLocalSource()) {
							setStatus(CacheState.PLAYING);
						} else {
							setStatus(CacheState.STREAMING);
						}
						startPlaybackService(intent);
					} else {
						// Any other mode downloads first; canDownload refuses a new request while
						// the URL is queued, downloading, downloaded or playing.
						if (canDownload(item.getUrl())) {
							String fromUri = item.getUrl();
							if (fromUri != null && fromUri.length() > 0) {
								if (!FileUtils.isStorageMounted()) {
									Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
								} else {
									// The position is stored before the download starts because
									// the autoplay request that follows carries no seek offset.
									audioCacheService.putInt(item.getUrl(), getSeekPosition());
									if (!audioCacheService.download(fromUri, false, true)) {
										Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				} else {
					// Reached for a downloadable item while the cache service is not bound.
					Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * True when the cache status is none of QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, so for
	 * example PAUSED, CANCELLED or ERROR allow a new download; false whenever the cache service is
	 * not bound.
	 */
	private boolean canDownload(String url) {
		boolean enabled = false;
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(url);
			
			enabled = status != CacheState.QUEUED
				&& status != CacheState.DOWNLOADING
				&& status != CacheState.DOWNLOADED
				&& status != CacheState.PLAYING;
		}
		return enabled;
	}
	
	/**
	 * True when the audio service's current item belongs to this playlist at any index; stop and
	 * rewind use this looser test.
	 */
	private boolean isCurrentPlaying() {
		return audioService != null && playlist != null && playlist.containsItem(audioService.getCurrentItem());
	}
	
	/**
	 * True only for QUEUED or DOWNLOADING; decides whether a cancel entry is offered in the
	 * long-press and options menus.
	 */
	private boolean isQueuedOrDownloading(String url) {
		boolean enabled = false;
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(url);
			
			enabled = status == CacheState.QUEUED
				|| status == CacheState.DOWNLOADING;
		}
		return enabled;
	}
	
	/**
	 * Same as isCurrentPlaying but also requires the service's current index to equal trackIndex,
	 * so it holds only when the shown episode is the loaded one.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.containsItem(audioService.getCurrentItem()) && audioService.getCurrentIndex() == trackIndex;
	}
	
	/**
	 * Reacts to cache service broadcasts. Every branch except CACHE_LOADED acts only when the
	 * broadcast's URL equals the shown episode's URL, so events about other episodes are ignored.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		final Podcast4440_Episode episode;
		
		public AudioCacheServiceReceiver(Podcast4440_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A loaded cache file means statuses may have changed, so download menu visibility is
			// recomputed.
			if (CACHE_LOADED.equals(action)) {
				String filename = intent.getStringExtra(PARAM_FILENAME);
				if (filename != null && filename.equals(CACHE_FILE_NAME)) {
					episode.updateDownloadMenu();
				}
			} else if (CACHE_DOWNLOADING.equals(action)) {
				String fromUri = intent.getStringExtra(PARAM_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					episode.updateDownloadMenu();
				}
			} else if (CACHE_DOWNLOADED.equals(action) || CACHE_ALREADY_IN_CACHE.equals(action)) {
				String fromUri = intent.getStringExtra(PARAM_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateDownloadMenu();
					if (intent.getBooleanExtra(PARAM_AUTOPLAY, false)) {
						Intent playIntent = new Intent(PLAY_ACTION);
						setStatus(CacheState.PLAYING);
						if (fromUri != null && audioCacheService != null && playlist != null) {
							// -1 stands for an unbound audio service here; then only the status is
							// written and no position is stored with it.
							int position = audioService != null ? audioService.getCurrentPosition() : -1;
							if (position != -1) {
								audioCacheService.putIntWithStatus(fromUri, position, CacheState.PLAYING);
							} else {
								audioCacheService.setStatus(fromUri, CacheState.PLAYING);
							}
						}
						playIntent.putExtra(PARAM_TRACK_INDEX, trackIndex);
						playIntent.putExtra(PARAM_PLAYER_TYPE, PLAYER_TYPE_PODCAST);
						startPlaybackService(playIntent);
					} else {
						setStatus(CacheState.DOWNLOADED);
						if (fromUri != null && audioCacheService != null && playlist != null) {
							int position = audioService != null ? audioService.getCurrentPosition() : -1;
							if (position != -1) {
								audioCacheService.putIntWithStatus(fromUri, position, CacheState.DOWNLOADED);
							} else {
								audioCacheService.setStatus(fromUri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			} else if (CACHE_DELETED.equals(action)) {
				String fromUri = intent.getStringExtra(PARAM_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) {
						// After 4500 ms CacheStateRefreshRunnable runs on the handler, leaving the
						// deleted message on screen until then.
						handler.postDelayed(new CacheStateRefreshRunnable(this), 4500L);
					}
					Toast.makeText(Podcast4440_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if (CACHE_CANCELLED.equals(action)) {
				String fromUri = intent.getStringExtra(PARAM_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					setStatus(CacheState.CANCELLED);
					updateDownloadMenu();
				}
			} else if (CACHE_ERROR.equals(action)) {
				String fromUri = intent.getStringExtra(PARAM_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra(PARAM_ERROR_MESSAGE);
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText("Error: " + errorMessage);
					} else {
						setStatus(CacheState.ERROR);
					}
					updateDownloadMenu();
				}
			} else if (CACHE_STATUS_CHANGE.equals(action)) {
				// This broadcast carries the URL under PARAM_FILE rather than PARAM_FROM_URI, and
				// the status as the name of a CacheState constant; CacheState.valueOf throws
				// IllegalArgumentException for a name that matches no constant.
				String fromUri = intent.getStringExtra(PARAM_FILE);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					String status = intent.getStringExtra(PARAM_STATUS);
					if (status != null) {
						CacheState cacheState = CacheState.valueOf(status);
						setStatus(cacheState);
						updateDownloadMenu();
					}
				}
			}
		}

	}
	
	/**
	 * Shows download progress for the shown episode and hides the progress bar when the download
	 * is cancelled or fails.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		final Podcast4440_Episode episode;
		
		public FileDownloaderReceiver(Podcast4440_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (FILE_DOWNLOADER_PROGRESS.equals(action)) {
				String fromUri = intent.getStringExtra(PARAM_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					long progressBytes = intent.getLongExtra(PARAM_PROGRESS_BYTES, 0L);
					long totalBytes = intent.getLongExtra(PARAM_TOTAL_BYTES, 0L);
					// With a known total it shows both sizes and drives the bar with the int
					// values that TimeFormat.scaleBytes returns; a total of 0, which is also the
					// default when the extra is missing, shows only the downloaded byte count.
					if (totalBytes > 0L) {
						setStatusText("Downloading " + TimeFormat.formatProgress(progressBytes, totalBytes, getString(R.string.progress_size_format_string)));
						int scaledBytes = TimeFormat.scaleBytes(progressBytes);
						int scaledTotalBytes = TimeFormat.scaleBytes(totalBytes);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(scaledTotalBytes);
							downloadProgress.setProgress(scaledBytes);
							// The bar stays visible only while scaled progress is below the scaled
							// total: 512 of 1024 keeps it, 1024 of 1024 hides it.
							downloadProgress.setVisibility(scaledBytes < scaledTotalBytes ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusText("Downloading " + TimeFormat.formatBytes(progressBytes, "%.1f %s"));
					}
					updateDownloadMenu();
				}
			} else if (FILE_DOWNLOADER_CANCELLED.equals(action)) {
				String fromUri = intent.getStringExtra(PARAM_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					setStatus(CacheState.CANCELLED);
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateDownloadMenu();
				}
			} else if (FILE_DOWNLOADER_ERROR.equals(action)) {
				String fromUri = intent.getStringExtra(PARAM_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra(PARAM_ERROR_MESSAGE);
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText("Error: " + errorMessage);
					} else {
						setStatus(CacheState.ERROR);
					}
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateDownloadMenu();
				}
			}
		}

	}
	
	/**
	 * Applies audio service broadcasts to the screen: player state, position, track changes and
	 * errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Podcast4440_Episode episode;
		
		public AudioServiceReceiver(Podcast4440_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (STATE_CHANGED.equals(action)) {
				String stateName = intent.getStringExtra(PARAM_STATE);
				int playerType = intent.getIntExtra(PARAM_PLAYER_TYPE, 0);
				AudioItem item = intent.getParcelableExtra(PARAM_CURRENT_ITEM);
				// State is shown only when it comes from the podcast player, the playlist's
				// current index is trackIndex and the broadcast item is the playlist's current
				// item; any other state resets the seek bar, shows the play button and stops the
				// ticker.
				if (playerType == PLAYER_TYPE_PODCAST && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
					PlayerState state = PlayerState.valueOf(stateName);
					updateControls(state == PlayerState.Playing);
					// Playing refreshes the seek bar, stops the paused ticker and shows the cached
					// status, or PLAYING when the cache knows none; Paused starts the ticker
					// instead.
					if (state == PlayerState.Playing) {
						updateProgressDisplay();
						stopProgressTicker();
						CacheState status = resolveStatus(getCurrentFile(), CacheState.PLAYING);
						setStatus(status);
					} else if (state == PlayerState.Paused) {
						startProgressTicker();
						setStatus(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						stopProgressTicker();
						CacheState status = resolveStatus(getCurrentFile(), CacheState.STOPPED);
						setStatus(status);
					} else if (state == PlayerState.Preparing) {
						// Buffering text is shown only for a downloadable item that is not in the
						// cache, so a cached file shows no buffering message while it prepares.
						stopProgressTicker();
						if (playlist != null) {
							AudioItem activeItem = playlist.getItem(trackIndex);
							if (activeItem != null
									&& activeItem.isDownloadable() 
									&& (audioCacheService == null || !audioCacheService.isDownloaded(activeItem.getUrl()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
					// Only a Playing state refreshes the go-to-current menu item.
					if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
						updateOptionsMenu();
					}
				} else {
					resetProgress();
					updateControls(false);
					stopProgressTicker();
				}
			} else if (POSITION_CHANGED.equals(action)) {
				String file = intent.getStringExtra(PARAM_FILE);
				// Position updates for the shown URL move the seek bar and time text and are
				// stored in the cache, so the position outlasts this screen.
				if (isCurrentFile(file)) {
					int position = intent.getIntExtra(PARAM_SEEK_POSITION, 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.formatMillis(position));
					}
					if (audioCacheService != null) {
						audioCacheService.putInt(file, position);
					}
				}
			} else if (NOW_PLAYING_TEXT_CHANGED.equals(action)) {
				// the now-playing text is not shown on this screen
			} else if (TRACK_CHANGED.equals(action)) {
				// When the service moves to another track the screen follows it; a broadcast
				// naming the shown index changes nothing.
				int newIndex = intent.getIntExtra(PARAM_TRACK_INDEX, -1);
				if (newIndex != trackIndex) {
					showTrack(newIndex);
				}
			} else if (ERROR.equals(action)) {
				// Errors show the ERROR status only while the audio service is bound.
				if (audioService != null) {
					setStatus(CacheState.ERROR);
				}
			}
		}

	}
	
	/**
	 * Returns the cache status for url, or loadingState when the cache service is not bound or
	 * reports NONE; for example a URL stored as DOWNLOADED yields DOWNLOADED while playing, and an
	 * unknown URL yields PLAYING.
	 */
	final CacheState resolveStatus(String url, CacheState loadingState) {
		CacheState status = audioCacheService != null ? audioCacheService.getStatus(url) : CacheState.NONE;
		CacheState trueStatus = status != CacheState.NONE ? status : loadingState;
		return trueStatus;
	}
	
	/**
	 * Starts the audio service with the intent, then binds with the same intent when not yet
	 * bound; when already bound it only refreshes the seek bar.
	 */
	private void startPlaybackService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateProgressDisplay();
		}
	}

	/**
	 * Get the seek bar.
	 * 
	 * @return the seek bar
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar; 
	}
	
	final void setStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the status line; every other state shows its label.
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	/**
	 * Writes free text for progress, errors and buffering messages that have no CacheState label.
	 */
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	/**
	 * Toggles which of play and pause is visible and points the button container's click at the
	 * matching listener, so a tap on the container does what the visible button does.
	 */
	private void updateControls(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Shows the episode at index and makes it trackIndex; an index for which the playlist returns
	 * no item changes nothing. It fills the text views, restores the status and saved position
	 * from the cache, sets the duration, updates both menus and then mirrors the audio service's
	 * current state.
	 */
	final void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				
				String title = item.getTitle();
				String description = item.getDescription();
				
				// A date DateParser can read is shown as relative time such as 3 days ago; an
				// unreadable one is shown as the raw string, and an empty one hides the date view.
				String date = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date localDate = DateParser.parse(item.getDate());
					Date currentDate = new Date();
					if (localDate != null) {
						date = DateUtils.getRelativeTimeSpanString(localDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						date = item.getDate(); // fail softly
					}
				}

				TextView textView = (TextView)findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}
				textView = (TextView)findViewById(R.id.track_text);
				// The track text is one-based: trackIndex 0 in a playlist of 12 passes 1 and 12 to
				// the x_of_y string.
				if (trackIndex != -1 && playlist != null) {
					String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.getSize());
					if (textView != null) {
						textView.setText(trackText);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				textView = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (textView != null) {
						textView.setText(date);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				textView = (TextView)findViewById(R.id.description_text);
				if (textView != null) {
					if (description != null) {
						textView.setText(description);
					} else {
						textView.setText(getString(R.string.no_description));
					}
				}
				
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				String artist = "";
				
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Cache status and saved position are set before the duration and the live service
				// state, so a bound service overrides them further down.
				updateStatusFromCache(item.getUrl());
				restoreSavedPosition(item.getUrl());
				
				// Item duration is in seconds and the seek bar maximum in milliseconds: 90 seconds
				// gives a maximum of 90000.
				if (item.getDuration() > 0) {
					String duration = TimeFormat.formatSeconds(item.getDuration());
					setTotalTimeText(duration);
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				
				updateOptionsMenu();
				updateDownloadMenu();
				
				// Same state handling as the STATE_CHANGED branch of AudioServiceReceiver, but
				// read straight from the service and without its track-match test, so a screen
				// opened during playback shows matching controls.
				if (audioService != null) {
					boolean isCurrentlyPlaying = audioService.isPlaying();
					updateControls(isCurrentlyPlaying);
					PlayerState state = audioService.getPlaybackState();
					if (state == PlayerState.Playing) {
						updateProgressDisplay();
						stopProgressTicker();
						CacheState status = resolveStatus(getCurrentFile(), CacheState.PLAYING);
						setStatus(status);
					} else if (state == PlayerState.Paused) {
						startProgressTicker();
						setStatus(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						stopProgressTicker();
						CacheState status = resolveStatus(getCurrentFile(), CacheState.STOPPED);
						setStatus(status);
					} else if (state == PlayerState.Preparing) {
						stopProgressTicker();
						if (playlist != null) {
							AudioItem activeItem = playlist.getItem(trackIndex);
							if (activeItem != null
									&& activeItem.isDownloadable() 
									&& (audioCacheService == null || !audioCacheService.isDownloaded(activeItem.getUrl()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getTitleForIndex(this, activityIndex) + ")", "Show Track", title);
			}
		}
	}
	
	/**
	 * Shows the status the cache holds for url; nothing changes while the cache service is not
	 * bound.
	 */
	final void updateStatusFromCache(String url) {
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(url);
			setStatus(status);
		}
	}
	
	/**
	 * URL of the shown episode, or the empty string when there is no playlist or trackIndex is not
	 * valid; the receivers compare broadcast URLs with this value.
	 */
	final String getCurrentFile() {
		return playlist != null && playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex).getUrl() : "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4440);
		Analytics.init(this);
		
		// Both buttons and their container are registered for context menus, so a long press on
		// any of them opens the play and download choices.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// Looks for the activity_classes entry that, with the package name and a dot in front,
		// names the Podcast4440 class; its position chooses the action bar title, and the app name
		// is used when nothing matches.
		if (activityIndex == -1) {
			String[] pkgClassList = getResources().getStringArray(R.array.activity_classes);
			activityIndex = -1;
			String className = getPackageName() + ".";
			for (int i = 0, n = pkgClassList.length; i < n; i++) {
				if (className.concat(pkgClassList[i]).equals("com.mivorio.dev86290.app251181.Podcast4440")) {
					activityIndex = i;
					break;
				}
			}
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, true);
			if (activityIndex >= 0) {
				ActionBarHelper.setTitleText(actionBar, ActionBarHelper.getTitleForIndex(this, activityIndex));
			} else {
				ActionBarHelper.setTitleText(actionBar, getString(R.string.app_name));
			}
		}
		
		View outer = findViewById(R.id.background_frosting);
		if (outer != null) {
			outer.setBackgroundColor(0x7f333333);
		}
		// After recreation trackIndex comes back from the bundle; the track is shown here only
		// when playlist is already set, otherwise onStart shows it.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt(PARAM_TRACK);
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra(INTENT_TRACK_INDEX, -1);
				playlist = intent.getParcelableExtra(PARAM_PLAYLIST);
				showTrack(index);
			}
		}
		
		ServiceLifecycle.setup(this, (LinearLayout)findViewById(R.id.contentLayout));
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Refreshes the seek bar and time texts and needs a bound audio service, doing nothing without
	 * one. When the service has the shown track prepared, the values come from the player and a
	 * refresh is posted a second later while it plays; otherwise the position saved in the cache
	 * is shown.
	 */
	final void updateProgressDisplay() {
		// Looked up again on every call instead of reusing the cached reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isPodcastPlaylist = false;
			if (playlist != null && playlist.containsItem(audioService.getCurrentItem())) {
				isPodcastPlaylist = true;
			}
			boolean isCurrentTrack = isPodcastPlaylist && audioService.getCurrentIndex() == trackIndex;
			
			if (audioService.isPrepared() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());
				
				int position = audioService.getCurrentPosition();
				// A position of 0 or less shows 0:00 instead of a formatted time.
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormat.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormat.formatMillis(duration));
				} else {
					setTotalTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000L);
				}
			} else {
				// Not the active track: a saved position such as 125000 ms moves the bar to 125000
				// and shows TimeFormat.formatMillis of that value; no saved value or no cache
				// service gives 0.
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && item != null) {
					int savedPos = audioCacheService.getInt(item.getUrl());
					if (savedPos > 0) {
						seekBar.setProgress(savedPos);
						setCurrentTimeText(TimeFormat.formatMillis(savedPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			// Each refresh installs a new SeekBarListener in place of the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
			
			boolean isCurrentlyPlaying = audioService.isPlaying();
			// Pause is shown only when the service is playing this exact track.
			updateControls(isCurrentlyPlaying && isCurrentTrack);
		}
	}
	
	/**
	 * Recomputes the visibility of the download, cancel and delete items and calls
	 * invalidateOptionsMenu only when one of them changed. Download needs a downloadable, uncached
	 * item that canDownload allows, cancel needs DOWNLOADING, and delete needs a cached
	 * downloadable item. Without the cache service or a playlist all three are hidden.
	 */
	final void updateDownloadMenu() {
		boolean optionsChanged = false;
		if (audioCacheService != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem activeItem = playlist.getItem(trackIndex);
			boolean isCacheable = (activeItem != null && activeItem.isDownloadable() && !audioCacheService.isDownloaded(currentFile));
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = isCacheable && canDownload(currentFile);
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					optionsChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = isCacheable && audioCacheService != null && audioCacheService.getStatus(currentFile) == CacheState.DOWNLOADING;
				if (visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					optionsChanged = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = activeItem != null && activeItem.isDownloadable() && audioCacheService.isDownloaded(getCurrentFile());
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					optionsChanged = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				optionsChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				optionsChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				optionsChanged = true;
			}
		}
		if (optionsChanged) {
			invalidateOptionsMenu();
		}
	}

	
	/**
	 * Builds the long-press menu for the play controls, adding nothing until both the cache
	 * service and the playlist are present. A downloadable, uncached item offers download, cancel,
	 * stream, pause and stop by cache and player state; any other item offers play, pause and stop
	 * by player state. Rewind and delete are added in both cases when they apply.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null && playlist != null) {
				AudioItem activeItem = playlist.getItem(trackIndex);
				boolean isCacheable = (activeItem != null && activeItem.isDownloadable() && !audioCacheService.isDownloaded(getCurrentFile()));
				if (isCacheable) {
					if (canDownload(getCurrentFile())) {
						addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.podcast_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
					}
					String currentFile = getCurrentFile();
					// Stream is offered unless the URL is already streaming, downloading,
					// downloaded, playing or paused.
					boolean showStream = false;
					if (audioCacheService != null) {
						CacheState status = audioCacheService.getStatus(currentFile);
						showStream = status != CacheState.STREAMING
							&& status != CacheState.DOWNLOADING
							&& status != CacheState.DOWNLOADED
							&& status != CacheState.PLAYING
							&& status != CacheState.PAUSED;
					}
					if (showStream) {
						addMenuItem(menu, MENU_STREAM, R.string.podcast_context_menu_stream);
					}
					// isCurrentTrackActive is false for a null audioService, so isPlaying is only
					// called on a bound service.
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
						}
					} else {
						// With no audio service isCurrentTrackActive is false, so play is added
						// and isPlaying is never reached.
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
						}
					}
				}
				// Rewind appears only when the seek bar is past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, MENU_REWIND, R.string.podcast_context_menu_rewind);
				}
				if (audioCacheService.isDownloaded(getCurrentFile())) {
					addMenuItem(menu, MENU_DELETE, R.string.podcast_context_menu_delete);
				}
			}
		}
	}
	
	/**
	 * Puts the seek bar at 0 and the time at 0:00; used on Stopped and on state that belongs to
	 * another track.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	final void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	// Starts the ticker that runs while playback is paused, unless it is already running.
	final void startProgressTicker() {
		if (progressTicker != null) {
			ProgressTicker ticker = progressTicker;
			// The running flag keeps a second start from posting the runnable twice.
			if (!ticker.running) {
				ticker.handler.postDelayed(ticker.runnable, ticker.delay);
				ticker.running = true;
			}
		}
	}
	
	/**
	 * Removes the pending ticker callback and leaves the current time visible; nothing happens
	 * while currentTimeText has not been looked up yet.
	 */
	final void stopProgressTicker() {
		if (progressTicker != null && currentTimeText != null) {
			ProgressTicker ticker = progressTicker;
			ticker.handler.removeCallbacks(ticker.runnable);
			ticker.running = false;
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * False for null or empty names, so the empty URL that getCurrentFile returns without a valid
	 * track never matches.
	 */
	final boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 && file.equals(getCurrentFile());
	}
	
	/**
	 * Moves the seek bar to the position stored under url; a stored value of 0 or less or a
	 * missing seek bar leaves it where it is.
	 */
	final void restoreSavedPosition(String url) {
		if (audioCacheService != null) {
			int position = audioCacheService.getInt(url);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormat.formatMillis(position));
			}
		}
	}
	
	/**
	 * Handles the long-press menu ids; any other id goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// Cancelling works only through the bound cache service; with none bound nothing
			// happens.
			case MENU_CANCEL_DOWNLOAD:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				break;
			// Delete and download fall back to a start intent carrying the URL when the cache
			// service is not bound.
			case MENU_DELETE:
				if (audioCacheService != null) {
					audioCacheService.deleteCachedFile(getCurrentFile());
				} else {
					Intent intent = new Intent(AUDIO_CACHE_DELETE_ACTION);
					intent.putExtra(PARAM_FROM_URI, getCurrentFile());
					startService(intent);
				}
				break;
			case MENU_DOWNLOAD:
				if (audioCacheService != null) {
					// The last argument matches PARAM_AUTOPLAY in the fallback intent: false here,
					// true for download-and-play.
					audioCacheService.download(getCurrentFile(), false, false);
				} else {
					Intent intent = new Intent(AUDIO_CACHE_DOWNLOAD_ACTION);
					intent.putExtra(PARAM_FROM_URI, getCurrentFile());
					intent.putExtra(PARAM_AUTOPLAY, false);
					startService(intent);
				}
				break;
			case MENU_STOP:
				if (isCurrentPlaying()) {
					startService(new Intent(STOP_ACTION));
				}
				break;
			case MENU_PLAY:
				// Play uses the mode read from preferences, while MENU_STREAM forces STREAM.
				playWithMode(playbackMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4440");
				break;
			case MENU_DOWNLOAD_AND_PLAY:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFile(), false, true);
				} else {
					Intent intent = new Intent(AUDIO_CACHE_DOWNLOAD_ACTION);
					intent.putExtra(PARAM_FROM_URI, getCurrentFile());
					intent.putExtra(PARAM_AUTOPLAY, true);
					startService(intent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4440");
				break;
			case MENU_PAUSE:
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			// Rewind seeks the player to 0 and clears the stored position of the playlist's
			// current item; the seek bar resets only when that item is the shown track.
			case MENU_REWIND:
				if (isCurrentPlaying()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.putInt(currentItem.getUrl(), 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
			case MENU_STREAM:
				playWithMode(PlaybackMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4440");
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		return handled;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ServiceLifecycle.release();
		ServiceLifecycle.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ServiceLifecycle.resume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Only trackIndex is saved; the playlist comes back from the intent in onStart.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(PARAM_TRACK, trackIndex);
	}
	
	private static final String PARAM_STATUS = "com.mivorio.dev86290.app251181.extra.STATUS";
	
	/**
	 * Order matters: the playlist is read first so showTrack can run, then the preference, the
	 * service binds and the receivers. The final updateProgressDisplay changes nothing until the
	 * audio service has connected, since onStop leaves it null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ServiceLifecycle.start();

		// The playlist is taken from the launching intent only when none is set, so one from
		// onNewIntent is kept.
		if (playlist == null) {
			playlist = getIntent().getParcelableExtra(Podcast4440_Episode.PARAM_PLAYLIST);
		}
		
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra(Podcast4440_Episode.INTENT_TRACK_INDEX, -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}
		
		playbackMode = PodcastPreferences.getPlaybackMode(this);
		
		// Binding is skipped when already bound or while a bind is pending, so repeated onStart
		// calls do not stack bindings.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent(AUDIO_SERVICE_ACTION);
			intent.putExtra(Podcast4440_Episode.PARAM_PLAYER_TYPE, PLAYER_TYPE_PODCAST);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent(CACHE_SERVICE_ACTION), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// and nulls it, so each start and stop pair stays balanced.
		if (audioServiceReceiver == null) {
			IntentFilter statusChangedFilter = new IntentFilter(STATE_CHANGED);
			statusChangedFilter.addAction(NOW_PLAYING_TEXT_CHANGED);
			statusChangedFilter.addAction(POSITION_CHANGED);
			statusChangedFilter.addAction(TRACK_CHANGED);
			statusChangedFilter.addAction(ERROR);
			statusChangedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, statusChangedFilter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
			IntentFilter fileDownloaderFilter = new IntentFilter(FILE_DOWNLOADER_DOWNLOADED);
			fileDownloaderFilter.addAction(FILE_DOWNLOADER_PROGRESS);
			fileDownloaderFilter.addAction(FILE_DOWNLOADER_CANCELLED);
			fileDownloaderFilter.addAction(FILE_DOWNLOADER_ERROR);
			fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
			}
		}
		if (audioCacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(CACHE_DOWNLOADED);
			cacheFilter.addAction(CACHE_LOADED);
			cacheFilter.addAction(CACHE_DOWNLOADING);
			cacheFilter.addAction(CACHE_STATUS_CHANGE);
			cacheFilter.addAction(CACHE_ALREADY_IN_CACHE);
			cacheFilter.addAction(CACHE_DELETED);
			cacheFilter.addAction(CACHE_CANCELLED);
			cacheFilter.addAction(CACHE_ERROR);
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}
		updateProgressDisplay();
		Analytics.startSession(this, "Podcast Episode");
	}
	
	/**
	 * The cache is saved before unbinding, while the bound service is still at hand; without one,
	 * a SAVE_CACHE start intent carries the file name.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCacheService != null) {
			audioCacheService.saveCache(CACHE_FILE_NAME);
		} else {
			Intent intent = new Intent(AUDIO_CACHE_SAVE_ACTION);
			intent.putExtra(PARAM_FILENAME, CACHE_FILE_NAME);
			startService(intent);
		}
		
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Cached views are dropped so they are looked up afresh after the next onStart.
		statusText = null;
		seekBar = null;
		
		ServiceLifecycle.stop();
		
		Analytics.endSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables held by the frosting view when one is set.
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces the old one so later getIntent calls see it; a missing playlist
		// extra keeps the current playlist, and an index of -1 keeps the shown track.
		if (intent != null) {
			setIntent(intent);
			Playlist intentPlaylist = intent.getParcelableExtra(PARAM_PLAYLIST);
			if (intentPlaylist != null) {
				playlist = intentPlaylist;
			}
			
			int index = intent.getIntExtra(INTENT_TRACK_INDEX, -1);
			if (index != -1) {
				showTrack(index);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// Dialog id 0 is the about dialog, built and prepared by DialogFactory; other ids go to
		// the superclass.
		switch (id){
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
			case 0:
				DialogFactory.prepareAboutDialog(dialog);
				break;
		}
	}
	
	/**
	 * Inflates the options menu and keeps the items that updateDownloadMenu, updateOptionsMenu and
	 * onPrepareOptionsMenu change later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
	
		if (!shareEnabled) {
			menu.removeItem(R.id.share);
		} else {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				
				// The share text is the listening_to prefix, the title, then artist, album and
				// date in parentheses holding only the parts present, then the URL; for example
				// only an album and a readable date give (album, date). Without a playlist the
				// activity title is used, and with no item at trackIndex the text stays empty.
				String shareText = "";
				String prefix = getString(R.string.listening_to);
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						shareText = prefix + " " + audioItem.getTitle();
						String artist = audioItem.getArtist();
						String album = audioItem.getAlbum();
						String date = audioItem.getDate();
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasAlbum || hasDate) {
							shareText += " (";
							if (hasArtist) {
								shareText += artist;
								if (hasAlbum) {
									shareText += ", " + album;
								}
								if (hasDate) {
									Date localDate = DateParser.parse(date);
									if (localDate != null) {
										shareText += ", " + DateUtils.formatDateTime(this, localDate.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								shareText += album;
								if (hasDate) {
									Date localDate = DateParser.parse(date);
									if (localDate != null) {
										shareText += ", " + DateUtils.formatDateTime(this, localDate.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasDate) {
								Date localDate = DateParser.parse(date);
								if (localDate != null) {
									shareText += DateUtils.formatDateTime(this, localDate.getTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE);
								}
							}
							shareText += ")";
						}
						shareText += " ";
						shareText += audioItem.getUrl();
					} 
				} else {
					shareText = prefix + " " + title;
				} 
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				provider.setShareIntent(shareIntent);
			}
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Sets the go-to-current and cache items each time the menu is shown; go-to-current appears
	 * when the player's item is in this playlist and the playlist's current index is another
	 * track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean containsItem = playlist.containsItem(audioService.getCurrentItem());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(containsItem && currentIndex != -1 && currentIndex != trackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		if (audioCacheService != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem activeItem = playlist.getItem(trackIndex);
			boolean isCacheable = (activeItem != null && activeItem.isDownloadable() && !audioCacheService.isDownloaded(currentFile));
			if (downloadItem != null) {
				downloadItem.setVisible(isCacheable && canDownload(currentFile));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isCacheable && isQueuedOrDownloading(currentFile));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(activeItem != null && activeItem.isDownloadable() && audioCacheService.isDownloaded(getCurrentFile()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Updates the go-to-current item and invalidates the menu only when its visibility changes.
	 */
	final void updateOptionsMenu() {
		if (gotoCurrentItem != null) {
			boolean visible = gotoCurrentItem.isVisible();
			boolean newVisible = audioService != null 
				&& trackIndex != -1
				&& isCurrentPlaying()
				&& (playlist == null || playlist.getCurrentIndex() != trackIndex);
			if (visible != newVisible) {
				gotoCurrentItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Handles action bar items with the same actions as the long-press menu; unknown ids go to
	 * ActionBarHelper first and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (isCurrentPlaying()) {
					startService(new Intent(STOP_ACTION));
				}
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFile(), false, false);
				} else {
					Intent intent = new Intent(AUDIO_CACHE_DOWNLOAD_ACTION);
					intent.putExtra(PARAM_FROM_URI, getCurrentFile());
					intent.putExtra(PARAM_AUTOPLAY, false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				break;
			// Shows the playlist's current track, with a toast when there is no current index or
			// no playlist.
			case R.id.goto_current_track:
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						showTrack(currentIndex);
					} else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rewind:
				if (isCurrentPlaying()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.putInt(currentItem.getUrl(), 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.deleteCachedFile(getCurrentFile());
				} else {
					Intent intent = new Intent(AUDIO_CACHE_DELETE_ACTION);
					intent.putExtra(PARAM_FROM_URI, getCurrentFile());
					startService(intent);
				}
				break;
			default:
				if (!ActionBarHelper.handleMenuItem(this, item)) {
					handled = super.onOptionsItemSelected(item);
				}
				break;
		}
		return handled;
	}
	
	/**
	 * ServiceLifecycle gets the back press before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		ServiceLifecycle.handleBackPressed(this);
		finish();
	}
}
