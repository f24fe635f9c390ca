/*
 * Drives Podcast4440_PlaylistManager by calling onHandleIntent on the test thread, on a service
 * that has only run onCreate, and reads the broadcasts each call sent from the shadow application.
 * Intents use the action and extra names the app uses, so the tests check the manager's protocol:
 * EXPAND builds the playlist from the bundled definition and the podcast feed and can save it,
 * LOAD reads the saved file subject to a maximum age, SAVE writes it, and CANCEL stops the next
 * expansion. A final test writes a fully filled playlist into a Parcel and reads it back.
 */
package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Actions and broadcasts are this plus action. or broadcast.; the preferences name is this
	 * without its trailing dot.
	 */
	private static final String PREFIX = "com.mivorio.dev86290.app251181.Podcast4440.PlaylistManager.";
	/**
	 * The extras use their own prefix, which lacks Podcast4440.
	 */
	private static final String EXTRA = "com.mivorio.dev86290.app251181.PlaylistManager.extra.";
	/**
	 * Written by EXPAND and SAVE and read by LOAD; loadReportsStaleAndNotFoundFilesAsNotLoaded
	 * expects it to be absent at the start of the test.
	 */
	private static final String FILE = "Podcast4440_playlist.json";

	private Application app;
	private Podcast4440_PlaylistManager manager;

	@Before
	public void setUp() throws Exception {
		stubs.FeedServer.start();
		app = RuntimeEnvironment.getApplication();
		// Only onCreate runs; intents go straight to onHandleIntent in handle, so no worker thread
		// is involved.
		manager = Robolectric.buildService(Podcast4440_PlaylistManager.class).create().get();
	}

	/** The source playlist as Podcast4440 builds it from the bundled definition. */
	private Playlist definition() {
		return new PlaylistExpander(app).setPlaylistPath("Podcast4440/podcast_playlist_251181_86290_4440")
			.setLoadMode(PlaylistLoadMode.MANUAL).setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
			.setEpisodeActivityName("com.mivorio.dev86290.app251181.Podcast4440_Episode").build();
	}

	/** An EXPAND intent as Podcast4440.expandPlaylist sends it. */
	private Intent expand(Playlist source) {
		// The resource arrays describe the bundled tracks that come before the feed's episodes.
		return new Intent(PREFIX + "action.EXPAND", null, app, Podcast4440_PlaylistManager.class)
			.putExtra(EXTRA + "PLAYLIST", source)
			.putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast4440_track_files)
			.putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast4440_track_titles)
			.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast4440_track_descriptions)
			.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast4440_track_types)
			.putExtra(EXTRA + "FILENAME", FILE)
			.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	private Intent load(long maxAge) {
		// maxAge is in ms; a saved file older than this is reported as STALE.
		return new Intent(PREFIX + "action.LOAD", null, app, Podcast4440_PlaylistManager.class)
			.putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
	}

	/** Runs the intent through the service and returns the broadcasts it sent. */
	private List<Intent> handle(Intent intent) {
		// Cleared first, so the list returned holds only this call's broadcasts, in the order they
		// were sent.
		shadowOf(app).clearBroadcastIntents();
		manager.onHandleIntent(intent);
		return shadowOf(app).getBroadcastIntents();
	}

	private static Playlist playlistOf(Intent broadcast) {
		return broadcast.getParcelableExtra(EXTRA + "PLAYLIST");
	}

	@Test
	public void expandBuildsEpisodesFromTheFeedThenSaveAndLoadGiveThemBack() {
		List<Intent> sent = handle(expand(definition()));
		// With SAVE_AFTER_EXPANDING set, the expanded broadcast comes first and the saved one
		// second.
		assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
		Playlist expanded = playlistOf(sent.get(0));
		assertEquals("Podcast4440", expanded.getId());
		// Six items: three bundled tracks, then the feed's three episodes newest first, so index 3
		// is episode 3 and index 5 is episode 1.
		assertEquals(6, expanded.size());
		// the bundled tracks come first, with their types (the live stream third)
		assertTrue(expanded.getItem(0).isAsset());
		assertEquals("welcome.wav", expanded.getItem(0).getUri());
		assertEquals(PlaylistType.URI, expanded.getItem(1).getSource());
		assertEquals(PlaylistType.STREAM, expanded.getItem(2).getSource());
		AudioItem episode = expanded.getItem(3);
		assertEquals("Episode 3: Echoes", episode.getTitle());
		assertEquals("http://127.0.0.1:18086/podcast/audio/episode3.wav", episode.getUrl());
		assertEquals("Why a room rings, and how to hear it.", episode.getDescription());
		assertEquals(1425979800000L, DateParser.parse(episode.getDate()).getTime());
		assertEquals(1, episode.getDuration());
		assertEquals("Episode 1: Hello", expanded.getItem(5).getTitle());
		assertEquals("http://127.0.0.1:18086/podcast/audio/episode1.wav", expanded.getItem(5).getUrl());
		assertEquals(1424770200000L, DateParser.parse(expanded.getItem(5).getDate()).getTime());

		// A maximum age of one day in ms, so the file written just before counts as fresh.
		sent = handle(load(86400000L));
		assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", sent.get(0).getAction());
		Playlist loaded = playlistOf(sent.get(0));
		assertTrue(loaded.matches(expanded));
		assertEquals(episode.getDescription(), loaded.getItem(3).getDescription());
		assertEquals(episode.getDate(), loaded.getItem(3).getDate());
		assertEquals("Podcast4440", loaded.getFolder());
		// LOAD also stores FRESH under STATUS in the preferences named by PREFIX without its
		// trailing dot.
		assertEquals(CacheStatus.FRESH.name(), app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), 0)
			.getString("STATUS", null));
	}

	@Test
	public void loadReportsStaleAndNotFoundFilesAsNotLoaded() throws Exception {
		// Nothing has been saved yet in this test, so LOAD reports NOT_FOUND.
		List<Intent> sent = handle(load(86400000L));
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", sent.get(0).getAction());
		assertEquals("NOT_FOUND", sent.get(0).getStringExtra(EXTRA + "STATUS"));

		Playlist playlist = definition();
		// An item with every builder field at its default is saved along with the definition.
		playlist.items.add(new AudioItemBuilder().build());
		sent = handle(new Intent(PREFIX + "action.SAVE", null, app, Podcast4440_PlaylistManager.class)
			.putExtra(EXTRA + "PLAYLIST", playlist).putExtra(EXTRA + "FILENAME", FILE));
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", sent.get(0).getAction());
		// The 20 ms sleep makes the file older than the 10 ms maximum age used next, so LOAD
		// reports STALE.
		Thread.sleep(20);
		sent = handle(load(10));
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", sent.get(0).getAction());
		assertEquals("STALE", sent.get(0).getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandWithoutPlaylistOrFeedOrAfterCancelReportsAnError() {
		// An EXPAND with no PLAYLIST extra at all is reported as ERROR_EXPANDING.
		List<Intent> sent = handle(new Intent(PREFIX + "action.EXPAND", null, app, Podcast4440_PlaylistManager.class));
		assertEquals(PREFIX + "broadcast.ERROR", sent.get(0).getAction());
		assertEquals("ERROR_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));

		Playlist noFeed = definition();
		// The server does not serve this feed, so only the error is broadcast, with no expanded or
		// saved message, and it carries the playlist id.
		noFeed.source = "http://127.0.0.1:18086/podcast/missing.xml";
		sent = handle(expand(noFeed));
		assertEquals(1, sent.size());
		assertEquals("ERROR_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals("Podcast4440", sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));

		// CANCEL goes through onStartCommand, not onHandleIntent, and the EXPAND that follows
		// reports CANCELLED_EXPANDING.
		manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
		sent = handle(expand(definition()));
		assertEquals(1, sent.size());
		assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void playlistAndItemSurviveParcelWithEveryField() {
		AudioItemBuilder b = new AudioItemBuilder();
		b.title = "t";
		b.url = "http://127.0.0.1/a.wav";
		b.artist = "ar";
		b.sourceType = PlaylistType.STREAM;
		b.album = "al";
		b.genre = "g";
		b.coverUrl = "c";
		b.duration = 42;
		b.description = "d";
		b.date = "2015";
		AudioItem item = b.build();
		Playlist playlist = new Playlist();
		playlist.id = "id";
		playlist.title = "title";
		playlist.source = "s";
		playlist.category = "c";
		playlist.genre = "g";
		playlist.author = "a";
		playlist.folder = "f";
		playlist.ownerClass = "x.Owner";
		// Order, repeat mode, index and player state are set away from their defaults, so a field
		// dropped in the parcel would show up as a mismatch.
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.items.add(item);
		playlist.setCurrentIndex(0);
		playlist.setPlayerState(PlayerState.Paused);

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(playlist, 0);
		// Rewinds to the start so that readParcelable reads what was just written.
		parcel.setDataPosition(0);
		Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
		assertNotNull(copy);
		// getOwnerName yields Owner from the ownerClass x.Owner.
		assertEquals("id title s c g a f x.Owner Owner SHUFFLE ALL_TRACKS Paused 0",
			String.join(" ", copy.getId(), copy.getTitle(), copy.getSource(), copy.getCategory(), copy.getGenre(),
				copy.getAuthor(), copy.getFolder(), copy.getOwnerClass(), copy.getOwnerName(), copy.getPlayOrder().name(),
				copy.getRepeatMode().name(), copy.getPlayerState().name(), "" + copy.getCurrentIndex()));
		AudioItem i = copy.getCurrentItem();
		assertEquals("t http://127.0.0.1/a.wav ar STREAM al g c 42 d 2015", String.join(" ", i.getTitle(), i.getUrl(),
			i.getArtist(), i.getSource().name(), i.getAlbum(), i.genre, i.coverUrl, "" + i.getDuration(),
			i.getDescription(), i.getDate()));
		// Returns the parcel to the pool once the copy has been read.
		parcel.recycle();
	}
}
