/*
 * Drives AudioService under Robolectric the way the system and a screen would, and checks what it
 * broadcasts and reports. setUp starts the feed server, gives the shadow player a track for each
 * URL, records every service broadcast in arrival order, builds a three-episode playlist and binds
 * a service instance to it. Tests then send start intents through send, which checks that the
 * manifest maps each intent to the target class, calls onStartCommand by hand and drains the main
 * looper. Assertions read the newest broadcast of an action from the recorded list, so the
 * receiver must be registered before anything is sent.
 */
package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * A prefix: track URLs are this plus 1.wav, 2.wav or 3.wav.
	 */
	private static final String EPISODE = FeedServer.BASE_URL + "/podcast/audio/episode";
	private static final String LIVE = FeedServer.LIVE_URL;
	/**
	 * Duration in ms that every registered source reports; completion tests advance the clock by
	 * this plus 100 ms to pass a track's end.
	 */
	private static final int DURATION = 5000;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every received broadcast, oldest first; last scans it backwards, and tests slice or clear it
	 * to look only at what one step sent.
	 */
	private final List<Intent> broadcasts = new ArrayList<>();
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() throws Exception {
		FeedServer.start();
		// Gives ShadowMediaPlayer a 5000 ms track with no preparation delay for each URL the tests
		// play; any other source a test plays is registered in that test.
		for (String url : new String[] {EPISODE + "1.wav", EPISODE + "2.wav", EPISODE + "3.wav", LIVE}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		}
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {AudioService.STATE_CHANGED, AudioService.POSITION_CHANGED,
				AudioService.TRACK_CHANGED, AudioService.NOW_PLAYING_TEXT_CHANGED, AudioService.ERROR}) {
			filter.addAction(action);
		}
		// Registered before the service is created, so nothing it sends during setUp is missed.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		playlist = new Playlist();
		playlist.id = "podcast";
		for (int i = 1; i <= 3; i++) {
			// Index n holds episode n+1: index 0 is episode1.wav and index 2 is episode3.wav.
			playlist.items.add(item("Episode " + i, EPISODE + i + ".wav", PlaylistType.URI));
		}
		// Bound rather than started, so only onCreate has run; start intents arrive later through
		// send.
		service = bind(AudioService.class, new Intent("com.mivorio.dev86290.app251181.audio.action.START"));
		service.setPlaylist(playlist);
		service.refreshQueue();
	}

	private static AudioItem item(String title, String url, PlaylistType type) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.title = title;
		builder.url = url;
		builder.sourceType = type;
		return builder.build();
	}

	/** The system's part: creates the service and hands its binder to the client. */
	private static <T extends AudioService> T bind(Class<T> type, Intent intent) {
		// create runs onCreate only; unwrapping the ServiceBinder from onBind gives the same
		// instance that later receives onStartCommand.
		T created = Robolectric.buildService(type, intent).create().get();
		return type.cast(((ServiceBinder) created.onBind(intent)).getService());
	}

	/** Starts the service as a screen does and hands the started intent on to it, as the manifest resolves it. */
	private void send(AudioService target, Intent intent) {
		// startService only records the intent; getNextStartedService takes it back, and the
		// assert proves the manifest resolves it to the target's class before it is delivered with
		// start id 1.
		app.startService(intent);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(target.getClass().getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		target.onStartCommand(started, 0, 1);
		// Runs what the command posted to the main looper, such as broadcasts and player
		// callbacks, so checks after send see its results.
		idle();
	}

	private void play(int index) {
		Intent intent = new Intent(service.getPlayAction());
		intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
		// Player type 2 comes back in the STATE_CHANGED extras, which playPauseResumeAndStop
		// checks.
		intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
		send(service, intent);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each round so
	 * results posted from worker threads arrive; the final assertTrue fails the test on timeout.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Newest broadcast with this action, or null when none was received.
	 */
	private Intent last(String action) {
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if (action.equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i);
			}
		}
		return null;
	}

	private String lastState() {
		return last(AudioService.STATE_CHANGED).getStringExtra(AudioService.EXTRA_STATE);
	}

	private int lastTrackIndex() {
		// Gives -1 when the TRACK_CHANGED carries no index.
		return last(AudioService.TRACK_CHANGED).getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1);
	}

	private static List<String> liveTitles() throws IOException {
		// The path is relative, so the tests must run from the project directory; each line is a
		// title the live server can report.
		return Files.readAllLines(Paths.get("stubs/www/live/titles.txt"));
	}

	@Test
	public void playPauseResumeAndStop() {
		// Index 1 is Episode 2 (episode2.wav).
		play(1);
		Intent state = last(AudioService.STATE_CHANGED);
		assertEquals("Playing", lastState());
		assertEquals(2, state.getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
		assertTrue(playlist.getItem(1).isSameAs((AudioItem) state.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM)));
		assertEquals(1, lastTrackIndex());
		assertTrue(service.isPlaying());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());

		send(service, new Intent(service.getPauseAction()));
		assertEquals("Paused", lastState());
		assertFalse(service.isPlaying());

		// Marks where the resume's broadcasts begin; the loop below checks only those.
		int trackChanges = broadcasts.size();
		play(1);
		assertEquals("Playing", lastState());
		assertTrue(service.isPlaying());
		for (Intent intent : broadcasts.subList(trackChanges, broadcasts.size())) {
			assertFalse("resuming reloads nothing", AudioService.TRACK_CHANGED.equals(intent.getAction()));
		}

		send(service, new Intent(service.getStopAction()));
		assertEquals("Stopped", lastState());
		assertFalse(service.isPlaying());
	}

	@Test
	public void aDownloadedEpisodePlaysFromTheCacheWhileItsStorageIsThere() throws IOException {
		java.io.File cached = new java.io.File(AudioCacheMap.EMPTY.getPath(EPISODE + "2.wav"));
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] {1});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + cached.getPath()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		play(1);
		// Even with the file present, the first play streams until cache availability is switched
		// on; the switch affects only the next play after stop.
		assertTrue(service.isStreaming());
		service.setCacheAvailable(true);
		send(service, new Intent(service.getStopAction()));
		play(1);
		assertEquals("Playing", lastState());
		assertTrue(service.isLocalSource());
	}

	@Test
	public void focusLossPausesUntilFocusReturns() {
		play(0);
		// Calls the focus listener directly, as AudioManager would on a transient loss; idle then
		// delivers the state broadcast the change causes.
		service.focusManager.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		idle();
		assertEquals("Paused", lastState());
		service.focusManager.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		idle();
		assertEquals("Playing", lastState());
		assertTrue(service.isPlaying());
	}

	@Test
	public void nextAndPreviousFollowRepeatMode() {
		play(0);
		send(service, new Intent(service.getNextAction()));
		assertEquals(1, lastTrackIndex());
		assertEquals(1, service.getCurrentIndex());
		send(service, new Intent(service.getPreviousAction()));
		assertEquals(0, lastTrackIndex());
		assertEquals("Playing", lastState());

		// With ALL_TRACKS, next from the last index 2 wraps to 0, and previous from 0 wraps back
		// to 2.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		play(2);
		send(service, new Intent(service.getNextAction()));
		assertEquals(0, lastTrackIndex());
		assertEquals("Playing", lastState());
		send(service, new Intent(service.getPreviousAction()));
		assertEquals(2, lastTrackIndex());

		// repeating one track, a user's next still moves on
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		play(0);
		send(service, new Intent(service.getNextAction()));
		assertEquals(1, lastTrackIndex());

		// With OFF, next after the last track stops playback and leaves the current index at 2
		// instead of wrapping.
		service.setRepeatMode(RepeatMode.OFF);
		play(2);
		send(service, new Intent(service.getNextAction()));
		assertEquals("Stopped", lastState());
		assertEquals(2, playlist.getCurrentIndex());
	}

	@Test
	public void completionReplaysOneTrackElseMovesOn() {
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		play(0);
		// Cleared so the checks below see only what completion sent.
		broadcasts.clear();
		// 5100 ms passes the end of the 5000 ms track and fires its completion; ONE_TRACK replays
		// index 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 100));
		assertEquals(0, lastTrackIndex());
		assertEquals("Playing", lastState());

		service.setRepeatMode(RepeatMode.OFF);
		// The replayed track ends 5100 ms later, and with OFF the service goes on to index 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 100));
		assertEquals(1, lastTrackIndex());
		assertEquals("Playing", lastState());
	}

	@Test
	public void seekToMovesTheReportedPosition() {
		play(0);
		// 1500 ms lies inside the 5000 ms track; POSITION_CHANGED reports it together with the URL
		// of index 0.
		service.seekTo(1500);
		idle();
		Intent position = last(AudioService.POSITION_CHANGED);
		assertEquals(1500, position.getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1));
		assertEquals(EPISODE + "1.wav", position.getStringExtra(AudioService.EXTRA_FILE));
		assertEquals(1500, service.getCurrentPosition());
	}

	@Test
	public void failingTrackBroadcastsErrorAndStops() {
		// The shadow player throws this IOException when episode 2 is set as its source; the
		// service is expected to turn it into an ERROR naming the item's title, then a Stopped
		// state.
		ShadowMediaPlayer.addException(DataSource.toDataSource(EPISODE + "2.wav"), new IOException("gone"));
		play(1);
		assertEquals("Unable to play Episode 2", last(AudioService.ERROR).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
		assertEquals("Stopped", lastState());
	}

	@Test
	public void liveStreamNowPlayingTextIsItsStreamTitle() throws Exception {
		// A mount whose status page (/mount/7.html) doesn't exist: the title can only come from ICY.
		// The stand-in's titles fill their metadata blocks to the last byte (no padding).
		String mount = LIVE.replace("/stream", "/mount/stream");
		// Registered here because setUp only covers the plain live URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mount), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// Appended as index 3, after the three episodes.
		playlist.items.add(item("Podcast Live", mount, PlaylistType.STREAM));
		List<String> titles = liveTitles();
		play(3);
		// The title arrives from a background thread, so polling goes on until the text is one of
		// the server's titles.
		waitFor(() -> titles.contains(service.getNowPlayingText()));
		Intent text = last(AudioService.NOW_PLAYING_TEXT_CHANGED);
		assertEquals(service.getNowPlayingText(), text.getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));
		assertTrue(playlist.getItem(3).isSameAs(service.getCurrentItem()));
	}

	@Test
	public void trackInfoLoaderReadsTheStatusPage() throws Exception {
		// The listener connection stays open during the load, so the status page counts at least
		// one current listener.
		URLConnection listener = new URL(LIVE).openConnection();
		try (InputStream stream = listener.getInputStream()) {
			// Reading a byte makes sure the server has accepted the listener before stats are
			// fetched.
			assertTrue(stream.read() >= 0);
			StreamStats[] stats = new StreamStats[1];
			// The load runs off the main thread; its callback fills the one-element array, which
			// waitFor polls.
			new TrackInfoLoader(loaded -> stats[0] = loaded).execute(LIVE);
			waitFor(() -> stats[0] != null);
			assertTrue(stats[0].getCurrentListeners() >= 1);
			assertTrue(stats[0].getPeakListeners() >= stats[0].getCurrentListeners());
			assertEquals(1, stats[0].getUniqueListeners());
			assertEquals(1, stats[0].getStatus());
			assertEquals(32, stats[0].getMaxListeners());
			assertEquals(128, stats[0].getBitrate());
			assertTrue(liveTitles().contains(stats[0].getSongTitle()));
		}
	}

	@Test
	public void trackInfoLoaderGivesEmptyStatsWhenNoServerAnswers() throws Exception {
		int port;
		// Port 0 gets a free port, and closing the socket leaves nothing listening there when the
		// loader connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		StreamStats[] stats = new StreamStats[1];
		new TrackInfoLoader(loaded -> stats[0] = loaded).execute("http://127.0.0.1:" + port + "/live/stream");
		waitFor(() -> stats[0] != null);
		// Checked by identity: a failed load must hand back the instance returned by
		// StreamStats.empty(), not another empty object.
		assertTrue(stats[0] == StreamStats.empty());
	}

	@Test
	public void soundboardPlaysUrlAndPausesRewindsStops() {
		// Bound with an empty intent; soundboard commands use their own action prefix below.
		SoundboardService board = bind(SoundboardService.class, new Intent());
		String action = "com.mivorio.dev86290.app251181.soundboard.action.";
		// The URL action carries the track in the intent's data, and the reported title is that
		// URL's last path segment.
		send(board, new Intent(action + "URL", Uri.parse(EPISODE + "3.wav")));
		assertTrue(board.isPlaying());
		assertEquals("episode3.wav", board.getTrackTitle());

		// 1000 ms of looper time moves the shadow player forward, so the position after PAUSE is
		// at least 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		send(board, new Intent(action + "PAUSE"));
		assertFalse(board.isPlaying());
		assertTrue(board.getCurrentPosition() >= 1000);

		// REWIND while paused sets the position to 0, and PLAY resumes from there.
		send(board, new Intent(action + "REWIND"));
		assertEquals(0, board.getCurrentPosition());
		send(board, new Intent(action + "PLAY"));
		assertTrue(board.isPlaying());

		send(board, new Intent(action + "STOP"));
		assertFalse(board.isPlaying());
		assertEquals(PlayerState.Stopped, board.getPlaybackState());
	}
}
