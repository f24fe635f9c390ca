/*
 * Robolectric tests of AudioCacheService in which the test plays the system's part. Each test
 * takes the intent the service started, hands it to FileDownloader, and idles the worker looper
 * and then the main looper so that broadcasts arrive. A receiver records every broadcast in order,
 * and a listener records every state change, so the tests can check both what was sent and the
 * order of steps. FeedServer serves the stub files that downloads are compared against.
 */
package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix of the cache actions that the receiver listens for.
	 */
	private static final String CACHE = "com.mivorio.dev86290.app251181.AudioCache.broadcast.";
	/**
	 * An address on FeedServer whose content is the file stubs/www/cache/episode.mp3.
	 */
	private static final String EPISODE = FeedServer.BASE_URL + "/cache/episode.mp3";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver in arrival order; sent filters it by action.
	 */
	private final List<Intent> broadcasts = new ArrayList<>();
	/**
	 * Shared by every service built through newService, so states from a reloaded service land
	 * here too.
	 */
	private final List<CacheState> states = new ArrayList<>();
	private AudioCacheService service;
	private FileDownloader downloader;

	@Before
	public void setUp() throws Exception {
		FeedServer.start();
		// Makes external storage read as mounted for the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IntentFilter filter = new IntentFilter(FileDownloader.BROADCAST_PROGRESS);
		// Covers the progress action and the five cache actions that the tests check.
		for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "LOADED", "ERROR"}) {
			filter.addAction(CACHE + action);
		}
		// Lets broadcasts that carry the default category still match the filter.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		service = newService();
		// Created but not started; tests feed it intents by hand through startDownloader.
		downloader = Robolectric.buildService(FileDownloader.class).create().get();
	}

	private AudioCacheService newService() {
		AudioCacheService created = Robolectric.buildService(AudioCacheService.class).create().get();
		created.addListener((key, state) -> states.add(state));
		return created;
	}

	private List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : broadcasts) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/** Does the system's part: hands the service's next started intent to FileDownloader. */
	private void startDownloader() {
		// getNextStartedService removes the intent from the shadow's queue, so each intent is
		// handed over only once.
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
	}

	/** Waits until FileDownloader's worker has handled all it was given, then delivers broadcasts. */
	private void finishDownloader() {
		// Reads IntentService's private worker looper by reflection. Idling it finishes the queued
		// work before the main looper is idled to deliver the broadcasts that work sent.
		Looper worker = ReflectionHelpers.getField(downloader, "mServiceLooper");
		shadowOf(worker).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper on each pass so
		// broadcasts from other threads arrive; the final assertion fails the test on timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void download(String url, boolean autoplay) {
		// The second argument is the overwrite flag; true here means the request was accepted.
		assertTrue(service.download(url, false, autoplay));
		startDownloader();
		finishDownloader();
	}

	@Test
	public void downloadFetchesTheFileToTheEntrysPathAndReportsEachStep() throws Exception {
		download(EPISODE, true);

		byte[] served = Files.readAllBytes(Paths.get("stubs/www/cache/episode.mp3"));
		assertArrayEquals(served, Files.readAllBytes(Paths.get(service.getPath(EPISODE))));
		// The last progress broadcast reports the whole file as both the bytes received and the
		// total.
		Intent lastProgress = sent(FileDownloader.BROADCAST_PROGRESS).get(sent(FileDownloader.BROADCAST_PROGRESS).size() - 1);
		assertEquals(served.length, lastProgress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
		assertEquals(served.length, lastProgress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
		// The exact order of states the listener receives for a successful download.
		assertEquals(List.of(CacheState.QUEUED, CacheState.DOWNLOADING, CacheState.DOWNLOADED), states);
		assertTrue(service.isDownloaded(EPISODE));
		Intent downloaded = sent(CACHE + "DOWNLOADED").get(0);
		assertEquals(EPISODE, downloaded.getStringExtra(FileDownloader.EXTRA_FROM_URI));
		assertTrue(downloaded.getBooleanExtra(FileDownloader.EXTRA_AUTOPLAY, false));
	}

	@Test
	public void downloadedFileIsAnsweredFromTheCacheUnlessOverwrittenAndUntilDeleted() throws Exception {
		download(EPISODE, false);

		// The file is already cached, so no downloader intent is started; the answer comes as
		// ALREADY_IN_CACHE once the main looper is idled, and it keeps the autoplay flag.
		assertTrue(service.download(EPISODE, false, true));
		assertEquals(null, shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent(CACHE + "ALREADY_IN_CACHE").get(0).getBooleanExtra(FileDownloader.EXTRA_AUTOPLAY, false));

		// asked to overwrite, it fetches the file again in place of what is there
		File file = new File(service.getPath(EPISODE));
		// A one-byte file makes a refetch detectable by comparing contents.
		Files.write(file.toPath(), new byte[] {1});
		assertTrue(service.download(EPISODE, true, false));
		startDownloader();
		finishDownloader();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/cache/episode.mp3")), Files.readAllBytes(file.toPath()));

		assertTrue(service.deleteCachedFile(EPISODE));
		// Deletion finishes asynchronously, so the test polls for its broadcast.
		waitFor(() -> !sent(CACHE + "DELETED").isEmpty());
		assertFalse(file.exists());
		assertEquals(CacheState.READY, service.getStatus(EPISODE));
		assertFalse(service.isDownloaded(EPISODE));

		// A file that can't be deleted (a folder holding a file) is reported under the names the
		// episode screen reads.
		assertTrue(new File(file, "held").mkdirs());
		service.putBoolean(EPISODE, true);
		assertTrue(service.deleteCachedFile(EPISODE));
		waitFor(() -> !sent(CACHE + "ERROR").isEmpty());
		Intent error = sent(CACHE + "ERROR").get(0);
		assertEquals(EPISODE, error.getStringExtra(FileDownloader.EXTRA_FROM_URI));
		assertTrue(error.getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE).contains(file.getPath()));
	}

	@Test
	public void failedDownloadsEndInErrorWithAMessageAndLeaveNoFile() throws Exception {
		// One address the server answers with 404, and one it serves as an HTML page.
		for (String url : new String[] {FeedServer.BASE_URL + "/cache/missing.mp3", FeedServer.BASE_URL + "/cache/page.html"}) {
			download(url, false);

			assertEquals(CacheState.ERROR, service.getStatus(url));
			assertFalse(new File(service.getPath(url)).exists());
		}
		List<Intent> errors = sent(CACHE + "ERROR");
		assertEquals(2, errors.size());
		// The error text goes under the FILE extra and names the cause: the status code or the
		// content type.
		assertTrue(errors.get(0).getStringExtra("com.mivorio.dev86290.app251181.extra.FILE").contains("404"));
		assertTrue(errors.get(1).getStringExtra("com.mivorio.dev86290.app251181.extra.FILE").contains("text/html"));
	}

	@Test
	public void cancelDuringADownloadEndsInCancelled() throws Exception {
		// A server of the test's own that sends half the file, then waits for the cancel.
		CountDownLatch cancelled = new CountDownLatch(1);
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread serving = new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Reads request header lines up to the blank line that ends them before answering.
				while (!request.readLine().isEmpty()) {
				}
				OutputStream out = socket.getOutputStream();
				// Announces 2000 bytes but sends only 1000, then blocks until the test has
				// requested the cancel.
				out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 2000\r\n\r\n".getBytes());
				out.write(new byte[1000]);
				out.flush();
				cancelled.await();
				out.write(new byte[1000]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		serving.start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/episode.mp3";

		assertTrue(service.download(url, false, false));
		startDownloader();
		// The worker is blocked mid-stream on the server, so the test polls for the first progress
		// broadcast instead of idling the worker looper.
		waitFor(() -> !sent(FileDownloader.BROADCAST_PROGRESS).isEmpty());
		assertEquals(CacheState.DOWNLOADING, service.getStatus(url));
		Intent progress = sent(FileDownloader.BROADCAST_PROGRESS).get(0);
		assertEquals(2000, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
		// At most half the file can have arrived, since the server has sent only 1000 bytes.
		assertTrue(progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0) <= 1000);
		service.cancelDownload(url);
		// The cancel is itself a downloader intent and must be handed over like the download was.
		startDownloader();
		// Released only after the cancel is queued, so the download cannot complete before it.
		cancelled.countDown();
		finishDownloader();
		// Joining first makes the server thread end before its socket is closed.
		serving.join();
		server.close();

		assertEquals(CacheState.CANCELLED, service.getStatus(url));
		assertFalse(new File(service.getPath(url)).exists());
	}

	@Test
	public void savedCacheIsLoadedBackByANewService() throws Exception {
		// A stored int with a PAUSED state, values a new service can only know by loading them.
		service.putIntWithStatus(EPISODE, 4200, CacheState.PAUSED);
		service.saveCache("test_cache.dat");
		Intent save = shadowOf(app).getNextStartedService();
		// Runs the saver's work directly on the test thread in place of the system's worker.
		Robolectric.buildService(AudioCacheSaver.class).create().get().onHandleIntent(save);
		shadowOf(Looper.getMainLooper()).idle();

		// A new service starts empty, so the values below can only come from the saved file.
		AudioCacheService next = newService();
		next.requestCache("test_cache.dat");
		Intent load = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(CacheState.PAUSED, next.getStatus(EPISODE));
		assertEquals(4200, next.getInt(EPISODE));
		// The LOADED broadcast names the file that was read.
		assertEquals("test_cache.dat", sent(CACHE + "LOADED").get(0).getStringExtra(AudioCacheSaver.EXTRA_FILENAME));
	}
}
