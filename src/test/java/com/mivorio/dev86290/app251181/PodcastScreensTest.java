/*
 * Drives the podcast list screen and the episode screen under Robolectric, with the app's services
 * running and episode URLs pointing at the local feed server. Every test first passes through
 * openTheList, which builds Podcast4440 and waits for its six rows. The helpers then press options
 * items, long-press rows or click views, and call host.run() after each action before anything is
 * asserted. Results are read back from the audio service's newest STATE_CHANGED broadcast, from
 * row views that the adapter builds afresh, and from Robolectric's records of dialogs, toasts and
 * started intents and services.
 */
package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.preference.ListPreference;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PodcastScreensTest {
	/**
	 * The sixth row's episode; the cache service keys its file path, saved position and status by
	 * this URL.
	 */
	private static final String EPISODE1 = stubs.FeedServer.BASE_URL + "/podcast/audio/episode1.wav";

	private Host host;
	private Podcast4440 list;
	private ListView rows;

	@Before
	public void openTheList() throws Exception {
		host = new Host();
		list = Robolectric.buildActivity(Podcast4440.class).setup().get();
		rows = list.getListView();
		// Every test counts on exactly these six rows, so none starts until the list has them.
		host.waitFor(() -> rows.getCount() == 6);
	}

	private String row(int position, int id) {
		// Builds a new row view with no view to reuse and reads one TextView in it; an id that is
		// missing throws NullPointerException, and a view that is not a TextView throws
		// ClassCastException.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first position whose freshly built row has the adapter's highlight colour as its
	 * background, or -1 if no row has it; every row background must be a ColorDrawable or the cast
	 * fails.
	 */
	private int highlighted() {
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (((ColorDrawable) row.getBackground()).getColor() == TrackListAdapter.HIGHLIGHT_COLOR) {
				return i;
			}
		}
		return -1;
	}

	private MenuBuilder options(Activity screen) {
		// The activity fills a fresh menu as the framework would; pass this same MenuBuilder to
		// select so that findItem resolves its ids.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private void select(Activity screen, MenuBuilder menu, int id) {
		// findItem gives null for an id the activity did not add, and the selection then carries
		// no item.
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		host.run();
	}

	/** Long-presses a row: builds its context menu and picks the entry of that title. */
	private void choose(int position, String title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		list.onCreateContextMenu(menu, rows, new AdapterView.AdapterContextMenuInfo(null, position, position));
		// Titles must match exactly, so choose(0, "Download") throws, because the bundled asset
		// offers no Download entry.
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				list.onContextItemSelected(menu.getItem(i));
				host.run();
				return;
			}
		}
		throw new AssertionError("no " + title + " for row " + position);
	}

	/** The state and track of the audio service's latest STATE_CHANGED broadcast. */
	private String lastState() {
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// Walks the broadcasts from the newest backwards, so after Play then Pause on row 5 it
		// returns "Paused Episode 1: Hello".
		for (int i = sent.size() - 1; i >= 0; i--) {
			Intent intent = sent.get(i);
			if ("com.mivorio.dev86290.app251181.broadcast.STATE_CHANGED".equals(intent.getAction())) {
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app251181.extra.CURRENT_ITEM");
				// A STATE_CHANGED broadcast without the CURRENT_ITEM extra makes item null, and
				// getTitle then throws.
				return intent.getStringExtra("com.mivorio.dev86290.app251181.extra.STATE") + " " + item.getTitle();
			}
		}
		// null means the service has not yet broadcast any state change.
		return null;
	}

	private Podcast4440_Episode openEpisode(int position) {
		// Robolectric only records the activity the click starts, and getNextStartedActivity
		// consumes that intent, so each click yields one episode screen, built from the list's own
		// intent.
		rows.performItemClick(null, position, position);
		Podcast4440_Episode episode = Robolectric.buildActivity(Podcast4440_Episode.class,
			shadowOf(list).getNextStartedActivity()).setup().get();
		host.run();
		return episode;
	}

	@Test
	public void listShowsTheExpandedPlaylistAndRefreshShowsTheSpinnerUntilExpanded() throws Exception {
		assertEquals("Podcast", list.getSupportActionBar().getTitle());
		assertEquals("Welcome", row(0, R.id.title_text));
		assertEquals("Episode 1: Hello", row(5, R.id.title_text));
		assertTrue(row(5, R.id.date_text).contains("2015"));

		MenuBuilder menu = options(list);
		Playlist shown = list.playlist;
		// Selected directly rather than through select, so the spinner action view can be checked
		// before host.run() lets the refresh finish.
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		host.run();
		assertNull(menu.findItem(R.id.refresh).getActionView());
		// A refresh swaps in a new Playlist object rather than updating the shown one.
		assertNotSame(shown, list.playlist);
		assertEquals(6, rows.getCount());

		// opened again, the screen loads the playlist saved after expanding, and expands nothing
		long expanded = expansions();
		ListView again = Robolectric.buildActivity(Podcast4440.class).setup().get().getListView();
		host.waitFor(() -> again.getCount() == 6);
		assertEquals(expanded, expansions());
	}

	private long expansions() {
		// Counts the broadcasts recorded on the application whose action ends in
		// .PLAYLIST_EXPANDED.
		return shadowOf(host.app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith(".PLAYLIST_EXPANDED")).count();
	}

	@Test
	public void contextMenuStreamsDownloadsPlaysPausesStopsAndDeletes() throws Exception {
		choose(3, "Stream");
		assertEquals("Playing Episode 3: Echoes", lastState());

		choose(5, "Download");
		// The download completes only after setup has returned, so the test polls the sixth row
		// until its status reads Downloaded.
		host.waitFor(() -> "Downloaded".equals(row(5, R.id.status_text)));
		File file = new File(host.service(AudioCacheService.class).getPath(EPISODE1));
		assertTrue(file.exists());
		choose(5, "Play");
		assertEquals("Playing Episode 1: Hello", lastState());
		assertEquals(DataSource.toDataSource("file://" + file.getPath()),
			shadowOf(host.service(AudioService.class).player.player).getDataSource());
		choose(5, "Pause");
		assertEquals("Paused Episode 1: Hello", lastState());
		choose(5, "Stop");
		assertEquals("Stopped Episode 1: Hello", lastState());

		choose(5, "Delete download");
		// The deletion shows only as a toast, so the test waits for that text before checking the
		// file.
		host.waitFor(() -> list.getString(R.string.downloaded_file_deleted).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(file.exists());

		// the bundled asset is played, not offered for download
		choose(0, "Play");
		assertEquals("Playing Welcome", lastState());
	}

	/** Closes the track-info dialog; the host prepares a managed dialog only when it creates it, so it goes. */
	private void closeTrackInfo() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run();
		list.removeDialog(2);
	}

	@Test
	public void trackInfoShowsTheMetadataOfARemoteFileAnAssetAndALiveStream() throws Exception {
		// Robolectric's retriever returns no tags unless they are registered, so only the artist
		// is set for EPISODE1's data source.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(EPISODE1), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Example");
		choose(5, "Track info");
		host.waitFor(() -> list.showingTrackInfo);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Ann Example", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
		// No album tag was registered, so the album line is hidden rather than left blank.
		assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
		assertEquals("The first episode: an A at 440 Hz.", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());

		// the bundled asset's tags are read from its file descriptor
		closeTrackInfo();
		choose(0, "Track info");
		host.waitFor(() -> list.showingTrackInfo);
		assertEquals("Welcome", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());

		// the live stream's figures come from its server's status page
		closeTrackInfo();
		choose(2, "Track info");
		host.waitFor(() -> list.showingTrackInfo);
		String shoutcast = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text)).getText().toString();
		// Passing the text as the message makes a failure print the status line that actually came
		// back.
		assertTrue(shoutcast, shoutcast.startsWith("Status: online"));
	}

	@Test
	public void onScreenControlsPlayFromTheFirstTrackMoveWithNextAndPreviousPauseAndStop() {
		list.findViewById(R.id.play).performClick();
		host.run();
		assertEquals("Playing Welcome", lastState());
		// Play starts at row 0 (Welcome); next, prev and next then move to 1, back to 0 and to 1,
		// ending on Trailer.
		for (int id : new int[] {R.id.next, R.id.prev, R.id.next}) {
			list.findViewById(id).performClick();
			host.run();
		}
		assertEquals(1, highlighted());
		assertEquals("Playing Trailer", lastState());
		list.findViewById(R.id.pause).performClick();
		host.run();
		assertEquals("Paused Trailer", lastState());
		list.findViewById(R.id.stop).performClick();
		host.run();
		assertEquals("Stopped Trailer", lastState());
	}

	@Test
	public void repeatAndShuffleFromTheMenuAndTheIndicatorsReachTheService() {
		MenuBuilder menu = options(list);
		// Fetched once, so every assertion below reads this same object; menu items and indicators
		// must change it in place.
		Playlist played = host.service(AudioService.class).getPlaylist();
		select(list, menu, R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, played.getRepeatMode());
		select(list, menu, R.id.repeat_mode_single);
		assertEquals(RepeatMode.ONE_TRACK, played.getRepeatMode());
		select(list, menu, R.id.repeat_mode_off);
		assertEquals(RepeatMode.OFF, played.getRepeatMode());

		// the on-screen indicators cycle repeat from off through one and all, and toggle shuffle
		for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
			// No host.run() follows the click, so the indicator has to update the playlist before
			// performClick returns.
			list.findViewById(R.id.indicator_repeat_box).performClick();
			assertEquals(mode, played.getRepeatMode());
		}
		for (PlayOrder order : new PlayOrder[] {PlayOrder.SHUFFLE, PlayOrder.SEQUENTIAL}) {
			list.findViewById(R.id.indicator_shuffle_box).performClick();
			assertEquals(order, played.getPlayOrder());
		}
	}

	@Test
	public void sectionItemOpensItsScreenAndAboutShowsTheVersion() {
		MenuBuilder menu = options(list);
		select(list, menu, R.id.section_photos);
		assertEquals(Flickr3208.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		select(list, menu, R.id.about);
		// Only the first line of the about message is compared, so the lines after it may change
		// freely.
		assertEquals("Podcast, version 1.0.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().split("\n")[0]);
	}

	@Test
	public void tappedEpisodeShowsItsDetailsStreamsPausesAndSeeks() {
		Podcast4440_Episode episode = openEpisode(5);
		assertEquals("Episode 1: Hello", ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
		// Row 5 is the last of six tracks, hence "6 of 6".
		assertEquals("6 of 6", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.date_text).getVisibility());
		assertEquals("The first episode: an A at 440 Hz.", ((TextView) episode.findViewById(R.id.description_text)).getText().toString());

		episode.findViewById(R.id.play).performClick();
		host.run();
		assertEquals("Playing Episode 1: Hello", lastState());
		episode.findViewById(R.id.pause).performClick();
		host.run();
		assertEquals("Paused Episode 1: Hello", lastState());

		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calls the listener directly with fromUser true, as a drag would; 500 must then be both
		// the player's position and the position the cache service stores for EPISODE1.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		host.run();
		assertEquals(500, host.service(AudioService.class).getCurrentPosition());
		assertEquals(500, host.service(AudioCacheService.class).getInt(EPISODE1));

		// the bundled asset plays when tapped before the screen's services are connected
		rows.performItemClick(null, 0, 0);
		Podcast4440_Episode asset = Robolectric.buildActivity(Podcast4440_Episode.class,
			shadowOf(list).getNextStartedActivity()).create().start().resume().get();
		asset.findViewById(R.id.play).performClick();
		host.run();
		assertEquals("Playing Welcome", lastState());

		// a screen given the playlist but no track shows none once its cache service connects
		Podcast4440_Episode none = Robolectric.buildActivity(Podcast4440_Episode.class,
			new Intent(list, Podcast4440_Episode.class).putExtra("PLAYLIST", list.playlist)).setup().get();
		assertEquals("", ((TextView) none.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void inDownloadModeTheEpisodeIsDownloadedThenPlayedAndItsMenuWorks() throws Exception {
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		((ListPreference) preferences.findPreference("playback_mode")).setValue("DOWNLOAD");
		Podcast4440_Episode episode = openEpisode(5);
		assertEquals(PlaybackMode.DOWNLOAD, episode.playbackMode);
		File file = new File(host.service(AudioCacheService.class).getPath(EPISODE1));

		episode.findViewById(R.id.play).performClick();
		host.waitFor(() -> "Playing Episode 1: Hello".equals(lastState()));
		assertTrue(file.exists());
		ProgressBar progress = (ProgressBar) episode.findViewById(R.id.download_progress);
		// A full bar with a max above zero shows that the download ran to its end before playback
		// started.
		assertEquals(progress.getMax(), progress.getProgress());
		assertTrue(progress.getMax() > 0);

		MenuBuilder menu = options(episode);
		select(episode, menu, R.id.delete);
		host.waitFor(() -> !file.exists());
		select(episode, menu, R.id.download);
		host.waitFor(file::exists);

		// The status is forced to DOWNLOADING so that the cancel item acts; only the service
		// intent it starts is checked, not an actual cancellation.
		host.service(AudioCacheService.class).setStatus(EPISODE1, CacheState.DOWNLOADING);
		episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.cancel_download));
		Intent cancel = shadowOf(host.app).getNextStartedService();
		assertEquals("com.mivorio.dev86290.app251181.FileDownloader.action.CANCEL", cancel.getAction());
		assertEquals(EPISODE1, cancel.getStringExtra("com.mivorio.dev86290.app251181.extra.FROM_URI"));

		Podcast4440_Episode other = openEpisode(3);
		// From the Episode 3 screen, goto_current_track moves the display to the track that is
		// playing, Episode 1.
		select(other, options(other), R.id.goto_current_track);
		assertEquals("Episode 1: Hello", ((TextView) other.findViewById(R.id.title_text)).getText().toString());
	}
}
