/*
 * Shows a podcast's episode list and drives playback through a bound audio service and a bound
 * audio cache service. In onStart the activity binds both services and registers four broadcast
 * receivers, and onStop releases all of them. Many fields are package-private so the helper
 * objects built with this activity can read and update them. The playlist is either loaded by the
 * playlist manager service from a saved JSON file, when it is expandable, or built directly from
 * an asset path. Context-menu group ids tie onCreateContextMenu to onContextItemSelected. Track
 * details load behind progress dialog 3 and are shown in dialog 2 from fields that survive
 * instance-state saves.
 */
package com.mivorio.dev86290.app251181;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * List activity and click handler for the transport buttons; its state is split across the
 * playback service, the cache service, the local playlist and saved preferences.
 */
public class Podcast4440 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means no theme has been resolved yet; onCreate then asks ActionBarHelper for one, and
	 * onStart reapplies it on every start.
	 */
	int themeId = -1;
	private PlaybackMode playMode = PlaybackMode.STREAM;
	/**
	 * A single toast reused by setRepeatMode, so repeated taps on the repeat indicator replace the
	 * message instead of queueing new toasts.
	 */
	private Toast toast = null;

	/**
	 * Null until the playback service connection delivers it and reset in onDestroy, so every use
	 * in this class is guarded by a null check.
	 */
	AudioService audioService;
	/**
	 * audioBound marks a live binding and audioBinding marks a bind request in flight; together
	 * they stop startAndBindAudio and playTrack from binding twice, and onStop clears both.
	 */
	boolean audioBound = false;
	private boolean audioBinding = false;

	/**
	 * These flags gate the ringtone, notification, alarm and share context actions; disabled
	 * actions are still reported as handled so the menu click is consumed.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action-provider item, and sharing goes
	 * through the plain share menu item instead.
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * True while the track info dialog (id 2) is on screen; it is saved and restored with the
	 * instance state and controls whether onPrepareDialog fills that dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * The trackInfo fields hold the details shown in dialog 2; null or empty values hide that row
	 * in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the info dialog's scroll view, captured in onSaveInstanceState and
	 * restored in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The item whose details are loading; a non-null value at save time is stored under
	 * GettingTrackInfo so onCreate knows a load or dialog was in progress.
	 */
	AudioItem pendingInfoItem;
	boolean blinkVisible = false;
	/**
	 * The running track-info or metadata load; onDestroy cancels it, and a failed asset open
	 * resets it to null.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists;
	 * onCreateOptionsMenu replays the spinner once the item is available.
	 */
	private boolean refreshPending;
	/**
	 * Decides whether onCreate loads through the playlist manager and whether onStop asks the
	 * manager to save the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * Cache-service counterparts of audioBound and audioBinding, set in onStart and cleared in
	 * onStop.
	 */
	boolean audioCacheBound;
	private boolean audioCacheConnecting;
	AudioCacheService audioCacheService;

	/**
	 * The last title passed to showTrackTitle, kept so it can be redrawn after a restore.
	 */
	private String statusText;

	Playlist playlist;
	/**
	 * Whether the options menu keeps the refresh item; it is true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to list positions to turn them into playlist indices. For example, with an offset of
	 * 0, row 3 is playlist index 3.
	 */
	private int listOffset;

	CacheStore adapterListener;
	SeekBar seekBar;
	TextView currentTimeView;

	TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Scroll state captured in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Used to post error toasts from onPrepareDialog so they run after the dialog callback
	 * returns.
	 */
	private final Handler uiHandler = new Handler();
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
	private Podcast4440_AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4440_AudioServiceReceiver audioServiceReceiver;
	private Podcast4440_SetRingtoneReceiver ringtoneReceiver;
	private Podcast4440_PlaylistManagerReceiver playlistManagerReceiver;
	private MenuItem refreshMenuItem;
	/**
	 * The inflated body of dialog 2, kept so onPrepareDialog and onSaveInstanceState can reach its
	 * child views.
	 */
	private View trackInfoView;
	CacheSyncTask cacheSyncTask;
	private ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));
	Runnable progressRunnable = new ProgressRunnable(this);

	/**
	 * Builds share text for one item: the listening_to prefix and title, then an optional
	 * parenthesised group of album, artist and formatted date, then the URI. For example, title
	 * Ep1 with only artist Ann gives prefix + " Ep1 (Ann) " + uri. Returns an empty string for a
	 * null item, or when both title and URI are empty.
	 */
	private String describeTrack(AudioItem item) {
		String info = "";
		if (item != null) {
			String prefix = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				info = prefix + " " + title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();
				boolean haveAlbum = (album != null && album.length() > 0) ? true : false;
				boolean haveArtist = (artist != null && artist.length() > 0) ? true : false;
				boolean haveYear = (year != null && year.length() > 0) ? true : false;
				// Each present value is joined with ", " only when something has already been
				// written inside the parentheses, so no leading comma ever appears.
				if (haveAlbum || haveArtist || haveYear) {
					info += " (";
					if (haveAlbum) {
						info += album;
						if (haveArtist == true) {
							info += ", " + artist;
						}
						if (haveYear == true) {
							// The year string is parsed as a full date and shown in abbreviated
							// form according to the device locale.
							Date date = DateParser.parse(year);
							String formattedDate = DateUtils.formatDateTime(this, date.getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							info += ", " + formattedDate;
						}
					} else if (haveArtist == true) {
						info += artist;
						if (haveYear == true) {
							Date date = DateParser.parse(year);
							String formattedDate = DateUtils.formatDateTime(this, date.getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							info += ", " + formattedDate;
						}
					} else if (haveYear == true) {
						Date date = DateParser.parse(year);
						String formattedDate = DateUtils.formatDateTime(this, date.getTime(),
							DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						info += formattedDate;
					}
					info += ")";
				}
				if (info.length() > 0) {
					info += " ";
				}
				info += item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					info = prefix + " " + item.getUri();
				}
			}
		}
		return info;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid and that the item is not a live stream, and shows a distinct toast for each
	 * failure. On success it hands the item, the playlist folder and the ringtone type to
	 * SetRingtoneService, whose RINGTONE_SET or ERROR broadcast reaches ringtoneReceiver.
	 */
	private void startSetRingtone(int index, int ringtoneType) {
		String externalState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index) == true) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getLocation().isLiveStream()) {
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager constants, so callers must pass one of those.
						Toast toast = Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG);
						toast.show();
					} else {
						//start SetRingtoneService with item details
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev86290.app251181.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev86290.app251181.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev86290.app251181.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * The first call creates the adapter with the current playlist and cache service. Later calls
	 * push the new playlist into the existing adapter so the list keeps its view. A null cache
	 * service is not pushed here, so only onStop clears it. After that, the saved scroll position
	 * is reapplied.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				TrackListAdapter adapter = new TrackListAdapter(this, playlist, audioCacheService);
				setListAdapter(adapter);
			} else {
				TrackListAdapter adapter = (TrackListAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}

			//restore list position
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int listIndex = state.getInt("listIndex", 0);
				int listTop = state.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Pushes the mode to the service and the local playlist and persists its enum name under
	 * REPEAT_MODE. A null or empty message suppresses the toast, which is how the options-menu
	 * paths stay silent.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// let audio service know
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		//let active playlist know
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		//save for next time
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev86290.app251181.SoundBoardActivity",
			MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				// commit writes synchronously, so the stored mode is on disk before the toast
				// appears.
				editor.commit();
			}
		}

		//prompt user
		if (message != null && message.length() > 0 && message != null && message.length() > 0) {
			// The toast is created lazily with empty text and then reused for every later message.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Changes the order on both the service's playlist and the local one; unlike the repeat mode,
	 * it is not written to preferences.
	 */
	private void setPlaybackOrder(PlayOrder order) {
		// let audio service know
		if (audioService != null && audioService.getPlaylist() != null) {
			audioService.getPlaylist().setPlayOrder(order);
		}

		//let active playlist know
		if (playlist != null) {
			playlist.setPlayOrder(order);
		}
	}

	void showTrackTitle(String title) {
		statusText = title;  //save so it can be restored with the instance state

		// The cached view is cleared in playTrack and onStop, so the next call looks it up again
		// in the current layout.
		if (trackTitleView == null) {
			//find and save the view
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Like showTrackTitle, it caches the time view after the first lookup and does nothing if the
	 * layout lacks it.
	 */
	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Redraws every row, for example after the highlighted track or the cache state changes.
	 */
	final void refreshList() {
		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns false without touching the disk when the cache service is unbound or the URI is null
	 * or empty; otherwise it checks whether a file exists at the path the cache service maps the
	 * URI to.
	 */
	final boolean isCachedFilePresent(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Selects the index locally, syncs the service with this playlist and rebuilds its queue,
	 * marks the request as user-initiated, then sends the play action with the track index. The
	 * index is used both as a playlist index and as an adapter position, so it assumes the two
	 * match.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			//sync play order, etc.
			audioService.setPlaylist(playlist);
			audioService.refreshQueue();
			audioService.setUserRequested(true);

			Intent intent = new Intent(audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev86290.app251181.extra.TRACK_INDEX", index);

			if (audioCacheService != null) {
				// The cache service keeps a resume position per URI. A negative value is not
				// forwarded, while 0, as written by the rewind action, is sent as an explicit seek
				// to the start.
				int resumePosition = audioCacheService.getInt(item.getUri());
				if (resumePosition >= 0) {
					intent.putExtra("com.mivorio.dev86290.app251181.extra.SEEK_TO", resumePosition);
				}
			}

			startService(intent);
			trackTitleView = null; //clear here so UI updates resync to track selected here

			// When not yet bound, it binds with the same play intent, and audioBinding blocks a
			// duplicate request from startAndBindAudio.
			if (audioBound == false) {
				audioBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string for the toasts in startSetRingtone.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Builds a playlist descriptor from the asset path and asks the playlist manager to expand it
	 * with the track file, title, description and type arrays, then save the result to the same
	 * JSON file that onCreate loads. The outcome arrives as a playlist manager broadcast to
	 * playlistManagerReceiver. If no descriptor can be built, it shows a toast and rebinds the
	 * adapter to the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.action.EXPAND", null,
			this, Podcast4440_PlaylistManager.class);
		PlaylistExpander pe = new PlaylistExpander(this);
		// This local variable hides the field, so the field is left unchanged here; the built
		// playlist only travels inside the intent.
		Playlist playlist = pe.setPlaylistPath("Podcast4440/podcast_playlist_251181_86290_4440")
			.setLoadMode(PlaylistLoadMode.MANUAL)
				.setPlayOrder(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivityName("com.mivorio.dev86290.app251181.Podcast4440_Episode")
				.build();
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast4440_track_files);
			intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast4440_track_titles);
			intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast4440_track_descriptions);
			intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast4440_track_types);
			intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME",
				"Podcast4440_playlist.json");
			intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner shows immediately if the menu exists; otherwise it is deferred through
			// refreshPending.
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Precedence is the local playlist's order, then the service's order, then SEQUENTIAL when
	 * neither is available.
	 */
	final PlayOrder getPlaybackOrder() {
		PlayOrder order = null;

		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}

		return order;
	}

	/**
	 * Saves the first visible row and the pixel offset of its top. For example, row 5 scrolled up
	 * by 20 px is stored as listIndex 5 and listTop -20, which setSelectionFromTop(5, -20) in
	 * bindListAdapter reproduces. It also records the player state name and the current track.
	 */
	private void saveListState() {
		ListView listView = getListView();
		int firstPosition = listView.getFirstVisiblePosition();
		// Child 0 is the first visible row; it is null when the list shows no rows, and then the
		// offset is stored as 0.
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		//save the list position and player state to preferences
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstPosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and a local playlist exist and the service is playing this
	 * same playlist. prev and next send their commands to the service only in that case.
	 */
	final boolean isPlaylistActive() {
		boolean isActive = false;
		if (audioService != null) {
			if (playlist != null) {
				Playlist active = audioService.getPlaylist();
				if (playlist.isSamePlaylist(active) == true) {
					isActive = true;
				}
			}
		}
		return isActive;
	}

	/**
	 * Builds share text from one of three sources in order: the service's now-playing text plus
	 * the current item's URI while the service is active, then a description of the locally
	 * selected track, and finally "listening_to" followed by the app title.
	 */
	private Intent createShareIntent() {
		String intentText = "";
		if (audioService != null && audioService.isActive() == true) {
			String message = audioService.getNowPlayingText();
			// The no_track placeholder text is excluded, so the share text never reads as
			// "listening to" that placeholder.
			if ((message != null) &&
				(message.length() > 0) &&
				(message.equals(getString(R.string.no_track)) == false)) {
				intentText = getString(R.string.listening_to) + " " + message;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (intentText.length() > 0) {
					intentText += " ";
				}
				intentText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			intentText = describeTrack(item);
		}

		if (intentText.length() == 0) {
			String appName = ActionBarHelper.getTitleForIndex(this, themeId);
			intentText = getString(R.string.listening_to) + " " + appName;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, intentText);
		return intent;
	}

	/**
	 * Shows the spinner when the refresh menu item exists; otherwise it records the request so
	 * onCreateOptionsMenu can show it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Clears the pending flag even without a menu item, so a later menu creation does not show a
	 * stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Asks the playlist manager to write the current playlist to the JSON file read by the LOAD
	 * request in onCreate.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.action.SAVE", null,
			this, Podcast4440_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME", "Podcast4440_playlist.json");
		intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Binds through the START action with the player type extra; the two flags make repeated calls
	 * from onStart harmless.
	 */
	final void startAndBindAudio() {
		//bind to playback service
		if (audioBound == false && audioBinding == false) {
			audioBinding = true;
			Intent audioIntent = new Intent("com.mivorio.dev86290.app251181.audio.action.START");
			audioIntent.putExtra("com.mivorio.dev86290.app251181.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ServiceLifecycle is notified before the default back handling finishes the activity.
		ServiceLifecycle.handleBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat indicators by view id. Play, pause
	 * and stop do nothing until the playback service is bound.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				//play
				if (audioService != null) {
					audioService.setPlaylist(playlist); //always make sure service is in sync
					audioService.refreshQueue();

					Intent intent = new Intent(audioService.getPlayAction());
					// Without a playlist, play starts at track index 0.
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev86290.app251181.extra.TRACK_INDEX", index);

					intent.putExtra("com.mivorio.dev86290.app251181.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast4440");
				}
			} else if (id == R.id.pause) {
				//pause
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				//stop
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				//prev
				if (isPlaylistActive() == true) {
					Intent intent = new Intent(audioService.getPreviousAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged(); //update list with new highlight
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.next) {
				//next
				if (isPlaylistActive() == true) {
					Intent intent = new Intent(audioService.getNextAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(PlaylistTrigger.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged(); //update list with new highlight
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				//toggle shuffle indicator
				PlayOrder order = getPlaybackOrder();
				// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (order == PlayOrder.SEQUENTIAL) {
					order = PlayOrder.SHUFFLE;
				} else {
					order = PlayOrder.SEQUENTIAL;
				}
				setPlaybackOrder(order);
			} else if (id == R.id.indicator_repeat_box) {
				//toggle repeat indicator
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, "Repeat is off.");
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Each menu item's id holds the list row (info.position) and its group id names the action,
	 * both set in onCreateContextMenu. listOffset is added back to get the playlist index. An id
	 * of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean isHandled = false;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
				// Group 14 (stream) and group 15 (play) both start the track through playTrack.
				case 14: //play track
				case 15: //play track
					playTrack(index);
					Analytics.trackEvent("Podcast", "Play", "Podcast4440");
					isHandled = true;
					break;
				case 16: //pause track
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing; otherwise the click is consumed with no effect.
					if ((audioService != null) && (playlist != null)) {
						boolean isNowPlaying = false;
						Playlist activePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(activePlaylist)) {
							if (playlist.isCurrentIndex(index) == true) {
								isNowPlaying = true;
							}
						}
						if (isNowPlaying == true) {
							audioService.refreshQueue();
							audioService.setUserRequested(true);
							startService(new Intent(audioService.getPauseAction()));
						}
					}
					isHandled = true;
					break;
				case 17: //stop
					if ((audioService != null) && (playlist != null)) {
						boolean isNowPlaying = false;
						Playlist activePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(activePlaylist)) {
							if (playlist.isCurrentIndex(index) == true) {
								isNowPlaying = true;
							}
						}
						if (isNowPlaying == true) {
							audioService.refreshQueue();
							audioService.setUserRequested(true);
							startService(new Intent(audioService.getStopAction()));
						}
					}
					isHandled = true;
					break;
				// If the row is the playing track, it seeks to 0 and zeroes its stored resume
				// position. If not, it only zeroes the stored position, so the next playTrack
				// sends a seek to 0. The list is redrawn only when something changed.
				case 18: //rewind
					if ((audioService != null) && (playlist != null)) {
						boolean isNowPlaying = false;
						Playlist activePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(activePlaylist)) {
							if (playlist.isCurrentIndex(index) == true) {
								isNowPlaying = true;
							}
						}
						boolean notify = false;
						if (isNowPlaying == true) {
							audioService.refreshQueue();
							audioService.setUserRequested(true);

							//reset playing track to start
							audioService.seekTo(0);
							notify = true;

							//reset the cached item
							if (audioCacheService != null) {
								String uri = playlist.getUriAt(index);
								audioCacheService.putInt(uri, 0);
							}
						} else if (audioCacheService != null) {
							String uri = playlist.getUriAt(index);
							audioCacheService.putInt(uri, 0);
							notify = true;
						}

						if (notify == true) {
							//refresh the list
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					isHandled = true;
					break;
				case 1: //set ringtone
					if (ringtoneEnabled == true) {
						startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					isHandled = true;
					break;
				case 2: //set notification
					if (notificationEnabled == true) {
						startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					isHandled = true;
					break;
				case 3: //set alarm
					if (alarmEnabled == true) {
						startSetRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					isHandled = true;
					break;
				// The fallback to the app title applies only when the item has neither a title nor
				// a URI, because describeTrack then returns an empty string.
				case 4: //share
					if (shareEnabled == true) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String intentText = describeTrack(audioItem);
								if (intentText.length() == 0) {
									String appName = ActionBarHelper.getTitleForIndex(this, themeId);
									intentText = getString(R.string.listening_to) + " " + appName;
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, intentText);
							} else {
								Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
							toast.show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					isHandled = true;
					break;
				// Stores the item and opens progress dialog 3; onPrepareDialog for that id starts
				// the actual load using pendingInfoItem.
				case 6: //track info
					//get the audio item...
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.getLocation().isLiveStream()) {
								pendingInfoItem = audioItem;
								showDialog(3);
							} else {
								pendingInfoItem = audioItem;
								showDialog(3);
							}
						}
					}
					isHandled = true;
					break;
				// Deletes directly through the bound cache service, or sends a DELETE intent when
				// it is not bound, so the action still works before the binding completes.
				case 19: //delete (track in cache)
					if (playlist != null) {
						//get the audio item...
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev86290.app251181.AudioCache.action.DELETE");
								intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					isHandled = true;
					break;
				// Downloading requires a cacheable, non-live item; other items are skipped without
				// a message. The last download argument and the AUTOPLAY extra are true here and
				// false for plain download (group 12).
				case 11: //download and play
					if (playlist != null) {
						//get the audio item...
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							boolean canBeCached = audioItem.isCacheable();
							if (canBeCached == true) {
								if (audioItem.getLocation().isLiveStream() == false) {
									if (audioCacheService != null) {
										audioCacheService.download(audioItem.getUri(), false, true);
									} else {
										Intent intent = new Intent("com.mivorio.dev86290.app251181.AudioCache.action.DOWNLOAD");
										intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", true);
										startService(intent);
									}
									Analytics.trackEvent("Podcast", "Play", "Podcast4440");
								}
							}
						}
					}
					isHandled = true;
					break;
				case 12: //download
					if (playlist != null) {
						//get the audio item...
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							boolean canBeCached = audioItem.isCacheable();
							if (canBeCached == true) {
								if (audioItem.getLocation().isLiveStream() == false) {
									if (audioCacheService != null) {
										audioCacheService.download(audioItem.getUri(), false, false);
									} else {
										Intent intent = new Intent("com.mivorio.dev86290.app251181.AudioCache.action.DOWNLOAD");
										intent.putExtra("com.mivorio.dev86290.app251181.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev86290.app251181.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					isHandled = true;
					break;
				// Cancelling needs the bound cache service; unlike delete and download, there is
				// no intent fallback.
				case 13: //cancel download
					if ((playlist != null) && (audioCacheService != null)) {
						//get the audio item...
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					isHandled = true;
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			isHandled = super.onContextItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * Sets up the layout, analytics, theme and context menu, restores saved state, and then loads
	 * the playlist. The restore comes first because the playlist load reads showingTrackInfo and
	 * showingDialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.init(this);

		boolean showingDialog = false;

		//determine which theme to display
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		//apply it to the application
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyTheme(actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}

		// showingDialog is true when a track-info load was in progress or the info dialog was on
		// screen at save time.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			showingDialog = (pendingInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				showTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the playlist manager is idle, an expandable playlist is loaded by the manager from
		// its JSON file; otherwise the playlist is built here and bound to the list at once.
		if (Podcast4440_PlaylistManager.isRunning(this) == false) {
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable == true) {
				//this activity will expand the playlist
				needRefreshAction = true;

				//load/expand the playlist, reusing a saved copy up to one day old
				long maxAge = 0;
				if ((showingTrackInfo == false) && (showingDialog == false)) {
					maxAge = DateUtils.DAY_IN_MILLIS;
				}
				Intent intent = new Intent("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.action.LOAD",
					null, this, Podcast4440_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.FILENAME",
					"Podcast4440_playlist.json");
				intent.putExtra("com.mivorio.dev86290.app251181.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				//load the playlist manually
				PlaylistExpander pe = new PlaylistExpander(this);
				playlist = pe.setPlaylistPath("Podcast4440/podcast_playlist_251181_86290_4440")
					.setContext(this)
					.setLoadMode(PlaylistLoadMode.MANUAL)
						.setPlayOrder(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivityName("com.mivorio.dev86290.app251181.Podcast4440_Episode").build();

				bindListAdapter(listView);
			}
		} else {
			//restore flags
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this);
				needRefreshAction = playlistExpandable;
			}

			//show refresh progress if necessary
			if (Podcast4440_PlaylistManager.isExpanding(this) == true) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ServiceLifecycle.setup(this, (LinearLayout)findViewById(R.id.contentLayout));

		StatsHelper.register(this);
	}

	/**
	 * Builds the menu for a valid row. When the cache service is bound and the item can still be
	 * downloaded, the commands depend on its CacheState. Otherwise they depend on the PlayerState,
	 * and delete is added for cached items. Track info and share are always added. Without a bound
	 * cache service, only those two appear.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position;
		// The menu items store info.position, not this index, so onContextItemSelected adds
		// listOffset again.
		index += listOffset;
		boolean canDownload = false;
		String currentURI = null;
		AudioItem item;
		if ((playlist != null) && (playlist.isValidIndex(index) == true)) {
			item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// An item is downloadable when it is cacheable, not stream-only and not yet
			// downloaded.
			if (audioCacheService != null) {
				if ((item != null) && item.isCacheable() && !item.isStreamOnly()
					&& !audioCacheService.isDownloaded(item.getUri())) {
					//file can be downloaded and is not cached yet
					canDownload = true;
				}

				if (canDownload == true) {
					//add download commands
					CacheState cacheState;
					currentURI = item.getUri();
					boolean addDownloadCommands = false;
					if (audioCacheService != null) {
						cacheState = audioCacheService.getStatus(currentURI);
						// Download commands are offered unless the state is queued, downloading,
						// downloaded or playing; download-and-play is also hidden while streaming.
						if ((cacheState != CacheState.QUEUED) &&
							(cacheState != CacheState.DOWNLOADING) &&
							(cacheState != CacheState.DOWNLOADED) &&
							(cacheState != CacheState.PLAYING)) {
							addDownloadCommands = true;
						}
					}

					if (addDownloadCommands == true) {
						if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
							menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
						}
						menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
					}

					currentURI = item.getUri();
					boolean isDownloading = false;
					if (audioCacheService != null) {
						cacheState = audioCacheService.getStatus(currentURI);
						if (cacheState == CacheState.DOWNLOADING) {
							isDownloading = true;
						}
					}
					if (isDownloading) {
						menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
					}

					currentURI = item.getUri();
					boolean addStreamCommands = false;
					if (audioCacheService != null) {
						cacheState = audioCacheService.getStatus(currentURI);
						// Stream is offered unless the state is streaming, downloading, downloaded
						// or playing, so a queued item can still be streamed.
						if ((cacheState != CacheState.STREAMING) &&
							(cacheState != CacheState.DOWNLOADING) &&
							(cacheState != CacheState.DOWNLOADED) &&
							(cacheState != CacheState.PLAYING)) {
							addStreamCommands = true;
						}
					}

					if (addStreamCommands) {
						menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
					}

					// isNowPlaying means this row is the current track of the playlist the bound
					// service is playing.
					boolean isNowPlaying = false;
					if ((audioService != null) && (playlist != null)) {
						Playlist activePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(activePlaylist)) {
							if (playlist.isCurrentIndex(index) == true) {
								isNowPlaying = true;
							}
						}
					}

					// This branch uses the service's isPlaying and isPaused flags: pause needs
					// playing, stop needs playing or paused, and rewind needs a position above 0.
					if ((isNowPlaying == true) && (audioService.isPlaying() == true)) {
						menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
					}

					if ((isNowPlaying == true) && (
						(audioService.isPlaying() == true) || (audioService.isPaused() == true))) {
						menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);

						//add rewind command when the current track has moved past the start
						if (audioService != null) {
							int seekPosition = audioService.getCurrentPosition();
							if (seekPosition > 0) {
								menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
							}
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
						//if current track is not playing, rewind command will be used to reset streaming position
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}
				} else {
					boolean isNowPlaying = false;
					if ((audioService != null) && (playlist != null)) {
						Playlist activePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(activePlaylist)) {
							if (playlist.isCurrentIndex(index) == true) {
								isNowPlaying = true;
							}
						}
					}

					// This branch reads the playlist's PlayerState instead of the service flags.
					// Play is shown unless this row is current and Playing, pause for Playing or
					// Preparing, and stop unless Stopped.
					PlayerState playerState = playlist.getPlayerState();
					if (isNowPlaying == false) {
						menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
					} else {
						if (playerState != PlayerState.Playing) {
							menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
						}
					}

					if (isNowPlaying == true) {
						if ((playerState == PlayerState.Playing) ||
							(playerState == PlayerState.Preparing)) {
							menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
						}

						if (playerState != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
						}

						//add rewind command when the current track has moved past the start
						if (audioService != null) {
							int seekPosition = audioService.getCurrentPosition();
							if (seekPosition > 0) {
								menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
							}
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
						//if current track is not playing, rewind command will be used to reset streaming position
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}

					//add delete command if currently on cache...
					if ((item != null) && (audioCacheService.isDownloaded(item.getUri()) == true)) {
						menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
					}
				}

			}

			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
			if (shareEnabled == true) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates dialog 0 (about), dialog 2 (track info) and dialog 3 (indeterminate loading
	 * progress); other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(R.string.ok, new OnClickFlagListener(this))
						.setOnCancelListener(new OnCancelFlagListener(this))
						.create();
			break;
			case 3:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share action provider gets its intent once, when the menu is created, so it reflects the
	 * playback state at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareProviderEnabled == false) {
			menu.removeItem(R.id.share);
		} else {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item is kept, and its reference stored for the spinner, only when
		// needRefreshAction is true; a pending spinner request is applied here.
		if (needRefreshAction == true) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running info load and drops references to the pending item, the service and
		// the background drawables.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen with the playlist index and the playlist. CLEAR_TOP brings an
	 * existing episode activity in the task to the front instead of stacking another one. A
	 * negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position;
		index += listOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast4440_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				//stop
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
				isHandled = true;
				break;
	        case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
	            isHandled = true;
	            break;
	        case R.id.refresh:
				// The scroll position is saved first so bindListAdapter can restore it after the
				// expanded playlist is bound.
				saveListState();
				expandPlaylist();
				Analytics.trackEvent("Podcast", "Refresh", "Podcast4440");
				Analytics.logEvent("Podcast", "Refresh", null);
				isHandled = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				isHandled = true;
				break;
	        case R.id.shuffle_mode_on:
	        {
				PlayOrder order = PlayOrder.SHUFFLE;
				setPlaybackOrder(order);
				isHandled = true;
	            break;
	        }
	        case R.id.shuffle_mode_off:
	        {
				PlayOrder order = PlayOrder.SEQUENTIAL;
				setPlaybackOrder(order);
				isHandled = true;
	            break;
	        }
	        // The repeat menu items pass a null message, so no toast is shown. Without a playlist
	        // they are not marked handled and fall through to ActionBarHelper.
	        case R.id.repeat_mode_off:
	        {
				// turn repeat off
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					isHandled = true;
				}
	            break;
	        }
	        case R.id.repeat_mode_single:
	        {
				// turn repeat on for single track
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					isHandled = true;
				}
	            break;
	        }
	        case R.id.repeat_mode_all:
	        {
				// turn repeat mode on
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					isHandled = true;
				}
	            break;
	        }
			// Opens the current episode only when the service is playing this playlist and an
			// index is selected, the same test onPrepareOptionsMenu uses to show this item.
			case R.id.goto_current_track:
			{
				boolean success = false;
				if (playlist != null) {
					if (audioService != null) {
						boolean isPlaying = false;
						Playlist nowPlaying = audioService.getPlaylist();
						if (playlist.isSamePlaylist(nowPlaying) == true) {
							isPlaying = true;
						}

						int index = playlist.getCurrentIndex();
						if ((isPlaying == true) && (index != -1)) {
							//start activity for selected track
							Intent trackIntent = new Intent(this, Podcast4440_Episode.class);
							trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							trackIntent.putExtra("TRACK_INDEX", index);
							trackIntent.putExtra("PLAYLIST", playlist);
							startActivity(trackIntent);
							success = true;
						}
					}
				}
				if (!success) {
					Toast toast = Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG);
					toast.show();
				}
				isHandled = true;
				break;
			}
	    }
	    // Items not handled above are offered to ActionBarHelper and then to the superclass.
	    return (isHandled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
	}

	/**
	 * The list position and player state are written to preferences on every pause, so they
	 * survive even if the process is later killed.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		//save list position
		saveListState();

		ServiceLifecycle.pause();

		ServiceLifecycle.release();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled only while showingTrackInfo is set. For each optional field, the
		// heading, divider line and text are shown or hidden together.
		if (id == 2) {
			if (showingTrackInfo == true) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							// A missing title shows the no_title string instead of hiding the row.
							titleTextView.setText(getString(R.string.no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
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

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							//after layout, restore the scroll position
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the load each time it is prepared. A live stream uses
			// TrackInfoLoader on its URI, an asset uses MetadataTask on a file descriptor, and any
			// other item uses MetadataLoader on its URI. The task is kept in trackInfoTask so
			// onDestroy can cancel it.
			AudioItem item = pendingInfoItem;
			if (item != null) {
				if (item.getLocation().isLiveStream()) {
					//live stream
					pendingInfoItem = item;
					TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, item);
					TrackInfoLoader loader = new TrackInfoLoader(callback);
					trackInfoTask = loader;
					loader.execute(item.getUri());
				} else {
					pendingInfoItem = item;
					MetadataLoadCallback callback = new MetadataLoadCallback(this, item);

					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;

						try {
							//fill out asset file name
							String encodedFilename = item.getUri();
							String folder = playlist.getFolder();
							String currentFilename = encodedFilename;
							if (folder != null && "".equals(folder) == false) {
								currentFilename = folder + "/" + encodedFilename;
							}

							//get an AssetFileDescriptor for the asset
							AssetFileDescriptor afd = getAssets().openFd(currentFilename);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							// If the asset cannot be opened, the task and pending item are cleared
							// and the error runnable is posted so it runs after this callback
							// returns.
							trackInfoTask = null;
							pendingInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorRunnable(this, item));
							}
						}
					} else {
						MetadataLoader loader = new MetadataLoader(callback);
						trackInfoTask = loader;
						loader.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, the unknown-track toast is posted and the failure is
				// logged.
				if (uiHandler != null) {
					uiHandler.post(new UnknownTrackToast(this));
				}
				Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareAboutDialog(dialog);
		}
	}

	/**
	 * Shows "go to current track" only when the service is playing this playlist and a track is
	 * selected, matching the check in onOptionsItemSelected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		//enable or disable "go to current track"
		MenuItem currentTrackMenu = menu.findItem(R.id.goto_current_track);
		if (currentTrackMenu != null) {
			if ((playlist != null) && (audioService != null)){
				boolean isPlaying = false;
				Playlist nowPlaying = audioService.getPlaylist();
				if (playlist.isSamePlaylist(nowPlaying) == true) {
					isPlaying = true;
				}

				int index = playlist.getCurrentIndex();
				if ((isPlaying == true) && (index != -1)) {
					currentTrackMenu.setVisible(true);
				} else {
					currentTrackMenu.setVisible(false);
				}
			} else {
				currentTrackMenu.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here and applied in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the scroll is applied, listState is cleared so later resumes do not jump back to
		// it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ServiceLifecycle.resume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending info item, the dialog flags and fields, and the refresh
	 * flags that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the info dialog is shown; otherwise the key is
		// absent and onCreate falls back to 0.
		if ((showingTrackInfo == true) && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollerPosition = scrollView.getScrollY();
				trackInfoScrollY = scrollerPosition;
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Reapplies the theme, reads the playback mode, binds both services, and registers the cache,
	 * playback, ringtone and playlist-manager receivers. Every step is guarded by a flag or null
	 * check, so a repeated onStart does not bind or register twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ServiceLifecycle.start();

		//(re)apply the selected theme
		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

		playMode = PodcastPreferences.getPlaybackMode(this);

		//bind to playback service
		startAndBindAudio();

		//and bind to cache service
		if (audioCacheBound == false && audioCacheConnecting == false) {
			audioCacheConnecting = true;
			Intent audioCacheIntent = new Intent("com.mivorio.dev86290.app251181.AudioCache.action.START");
			bindService(audioCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Cache broadcasts cover download completion, status changes, already-cached items,
		// deletion, load, cancellation and errors for the cache receiver.
		if (audioCacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev86290.app251181.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev86290.app251181.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4440_AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev86290.app251181.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.mivorio.dev86290.app251181.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.mivorio.dev86290.app251181.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.mivorio.dev86290.app251181.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.mivorio.dev86290.app251181.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4440_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev86290.app251181.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev86290.app251181.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast4440_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		// These broadcasts report the results of the LOAD, EXPAND and SAVE requests sent to the
		// playlist manager.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4440_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		Analytics.startSession(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when it is expandable and the manager is not already saving.
		if ((playlistExpandable == true) && (Podcast4440_PlaylistManager.isSaving(this) == false)) {
			savePlaylist();
		}

		//stop executing task...
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (audioBound == true) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		// The adapter drops its cache-service reference before the cache binding is released.
		TrackListAdapter adapter = (TrackListAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(null);
		}
		if (audioCacheBound == true) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheConnecting = false;
		}
		// Each receiver is unregistered and set to null, so the null checks in onStart register it
		// again on the next start.
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		//clear UI elements associated with services...
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ServiceLifecycle.stop();
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
