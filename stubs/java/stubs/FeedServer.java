// Stand-in for the podcast's and the photo feed's web servers, which can't be had here:
// a small HTTP server on 127.0.0.1 that serves the files under stubs/www; and for the live stream
// a SHOUTcast-style server on the next port (any path ending in /stream: the stream with ICY
// metadata; /7.html: its status).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class FeedServer {
	/** The port that the app's data (playlist definition, feed URL string) names. */
	public static final int PORT = 18086;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;

	private static HttpServer server;
	private static ServerSocket liveServer;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", FeedServer::serveFile);
		server.start();
		liveServer = new ServerSocket(LIVE_PORT, 50, InetAddress.getByName("127.0.0.1"));
		daemon(FeedServer::acceptListeners);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			try {
				liveServer.close();
			} catch (IOException e) {
				// already closed
			}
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
		if (name.endsWith(".wav")) {
			return "audio/wav";
		}
		if (name.endsWith(".png")) {
			return "image/png";
		}
		if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return "text/html";
	}

	// The live stream, written raw because it answers with lower-case icy-* headers as SHOUTcast
	// and Icecast do: 128 kbit/s of silent MP3 frames paced in real time, with the current song's
	// StreamTitle every METAINT bytes for clients that ask for ICY metadata.
	public static final int LIVE_PORT = PORT + 1;
	public static final String LIVE_URL = "http://127.0.0.1:" + LIVE_PORT + "/stream";
	static final int METAINT = 8192;
	static final int BITRATE = 128;
	static final int MAX_LISTENERS = 32;
	static final long SONG_MILLIS = 180000L;
	private static final long ON_AIR_SINCE = System.currentTimeMillis();
	private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0};
	private static final int FRAME_LENGTH = 417;
	private static final List<InetAddress> listeners = new ArrayList<>();
	private static int peakListeners;

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private static void acceptListeners() {
		try {
			while (true) {
				// MAX_LISTENERS only appears in the status line: no connection is turned away when
				// that many are listening, unlike a SHOUTcast server, which refuses listeners once
				// it is full.
				Socket socket = liveServer.accept();
				daemon(() -> serveLive(socket));
			}
		} catch (IOException e) {
			// the server was stopped
		}
	}

	/** The song on air: the lines of stubs/www/live/titles.txt in turn, SONG_MILLIS each. */
	static String currentTitle() throws IOException {
		List<String> titles = Files.readAllLines(new File("stubs/www/live/titles.txt").toPath(), StandardCharsets.UTF_8);
		return titles.get((int) ((System.currentTimeMillis() - ON_AIR_SINCE) / SONG_MILLIS % titles.size()));
	}

	private static void serveLive(Socket socket) {
		try (Socket client = socket; OutputStream out = client.getOutputStream()) {
			InputStream in = client.getInputStream();
			String path = "";
			boolean withMetadata = false;
			StringBuilder line = new StringBuilder();
			for (int c; (c = in.read()) != -1; ) {
				if (c != '\n') {
					line.append((char) c);
				} else if (line.toString().trim().isEmpty()) {
					break;
				} else {
					String header = line.toString().trim();
					if (path.isEmpty()) {
						path = header.split(" ")[1];
					} else if (header.toLowerCase(Locale.US).replace(" ", "").equals("icy-metadata:1")) {
						withMetadata = true;
					}
					line.setLength(0);
				}
			}
			if (path.equals("/7.html")) {
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>" + status()
					+ "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/stream")) {
				stream(out, client.getInetAddress(), withMetadata);
			} else {
				out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException | InterruptedException e) {
			// the listener has gone
		}
	}

	/** SHOUTcast's 7.html: current listeners, status, peak, max, unique listeners, bitrate, song. */
	private static String status() throws IOException {
		synchronized (listeners) {
			// The second field is always 1 here, whereas a SHOUTcast server reports 0 there while
			// no source is feeding the stream.
			return listeners.size() + ",1," + peakListeners + "," + MAX_LISTENERS + ","
				+ new HashSet<>(listeners).size() + "," + BITRATE + "," + currentTitle();
		}
	}

	private static void stream(OutputStream out, InetAddress listener, boolean withMetadata)
			throws IOException, InterruptedException {
		out.write(("HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\nicy-name: Podcast Live\r\nicy-br: " + BITRATE
			+ (withMetadata ? "\r\nicy-metaint: " + METAINT : "") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		synchronized (listeners) {
			listeners.add(listener);
			peakListeners = Math.max(peakListeners, listeners.size());
		}
		byte[] audio = new byte[METAINT];
		long offset = 0;
		try {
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
		} finally {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}
}
