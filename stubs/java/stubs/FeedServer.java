// Stand-in for the podcast's and the photo feed's web servers, which can't be had here:
// a small HTTP server on 127.0.0.1 that serves the files under stubs/www, and a SHOUTcast-style
// live stream (/live/stream, ICY metadata) with its status page (/live/7.html).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

public class FeedServer {
	/** The port that the app's data (playlist definition, feed URL string) names. */
	public static final int PORT = 18086;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;

	private static HttpServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", FeedServer::serveFile);
		server.createContext("/live/stream", FeedServer::serveLiveStream);
		server.createContext("/live/7.html", FeedServer::serveStatus);
		// Stream listeners hold their connection, so each request gets its own (daemon) thread.
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void serveFile(HttpExchange exchange) throws IOException {
		File file = new File("stubs/www", exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".xml") || name.endsWith(".rss")) {
			return "application/rss+xml";
		}
		if (name.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		if (name.endsWith(".png")) {
			return "image/png";
		}
		if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return "text/html";
	}

	// The live stream: 128 kbit/s of silent MP3 frames, paced in real time, with the current
	// song's StreamTitle every METAINT bytes for clients that ask for ICY metadata.
	static final int METAINT = 8192;
	static final int BITRATE = 128;
	static final int MAX_LISTENERS = 32;
	static final long SONG_MILLIS = 180000L;
	private static final long ON_AIR_SINCE = System.currentTimeMillis();
	private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0};
	private static final int FRAME_LENGTH = 417;
	private static final List<InetAddress> listeners = new ArrayList<>();
	private static int peakListeners;

	/** The song on air: the lines of stubs/www/live/titles.txt in turn, SONG_MILLIS each. */
	static String currentTitle() throws IOException {
		List<String> titles = Files.readAllLines(new File("stubs/www/live/titles.txt").toPath(), StandardCharsets.UTF_8);
		return titles.get((int) ((System.currentTimeMillis() - ON_AIR_SINCE) / SONG_MILLIS % titles.size()));
	}

	private static void serveLiveStream(HttpExchange exchange) throws IOException {
		boolean withMetadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("icy-name", "Podcast Live");
		exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
		if (withMetadata) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
		}
		exchange.sendResponseHeaders(200, 0);
		InetAddress listener = exchange.getRemoteAddress().getAddress();
		synchronized (listeners) {
			listeners.add(listener);
			peakListeners = Math.max(peakListeners, listeners.size());
		}
		byte[] audio = new byte[METAINT];
		long offset = 0;
		try (OutputStream out = exchange.getResponseBody()) {
			while (true) {
				for (int i = 0; i < METAINT; i++, offset++) {
					int inFrame = (int) (offset % FRAME_LENGTH);
					audio[i] = inFrame < FRAME_HEADER.length ? FRAME_HEADER[inFrame] : 0;
				}
				out.write(audio);
				if (withMetadata) {
					byte[] text = ("StreamTitle='" + currentTitle() + "';").getBytes(StandardCharsets.UTF_8);
					byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
					block[0] = (byte) ((block.length - 1) / 16);
					System.arraycopy(text, 0, block, 1, text.length);
					out.write(block);
				}
				out.flush();
				Thread.sleep(METAINT * 1000L / (BITRATE * 1000 / 8));
			}
		} catch (IOException | InterruptedException e) {
			// the listener has gone
		} finally {
			synchronized (listeners) {
				listeners.remove(listener);
			}
			exchange.close();
		}
	}

	/** SHOUTcast's 7.html: current listeners, status, peak, max, unique listeners, bitrate, song. */
	private static void serveStatus(HttpExchange exchange) throws IOException {
		String line;
		synchronized (listeners) {
			line = listeners.size() + ",1," + peakListeners + "," + MAX_LISTENERS + ","
				+ new HashSet<>(listeners).size() + "," + BITRATE + "," + currentTitle();
		}
		byte[] body = ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
