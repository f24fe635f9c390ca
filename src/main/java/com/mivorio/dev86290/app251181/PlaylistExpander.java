/*
 * Produces a Playlist either from a properties definition in the app's assets or, for a known id
 * and title, by listing its tracks. Callers chain the setters and then call build once. A set
 * playlist path selects the definition branch, which fills only the metadata fields. Without a
 * path, the resource arrays become tracks first, and then the feed at source is fetched and its
 * episodes are appended. Every track starts from newItem, so it carries the playlist's author,
 * title and genre. The state field lets another thread cancel the feed read and poll progress.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Builds a Playlist in one of two forms. With a context, from the bundled playlist definition
 * (an asset in properties form: id, title, source, category, genre, author), without tracks.
 * With an id and a title, the playlist's tracks: first the resource tracks, then the episodes of
 * the podcast's RSS feed named by the source.
 */
public final class PlaylistExpander {
	/**
	 * Namespace URI that marks iTunes podcast elements; names in it are matched with an itunes:
	 * prefix.
	 */
	private static final String ITUNES = "http://www.itunes.com/dtds/podcast-1.0.dtd";
	private Context context;
	private String path;
	private final Playlist playlist = new Playlist();
	/**
	 * files, titles, descriptions and types are parallel arrays indexed by track. The length of
	 * files alone sets the track count, and a shorter or null companion array yields empty
	 * strings.
	 */
	private String[] files;
	private String[] titles;
	private String[] descriptions;
	private String[] types;
	/**
	 * Volatile so that a cancel from another thread is seen by the feed loop and by the status
	 * getters.
	 */
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistExpander(Context context) {
		this.context = context;
	}

	/**
	 * Leaves path null, so build takes the track branch, which needs setSource to have been called
	 * before it.
	 */
	public PlaylistExpander(String id, String title) {
		playlist.id = id;
		playlist.title = title;
		// The definition's id names the assets folder that holds it and its asset tracks.
		playlist.folder = id;
	}

	public final PlaylistExpander setContext(Context context) {
		this.context = context;
		return this;
	}

	/** The definition's path in the assets; its folder is the playlist's folder. */
	public final PlaylistExpander setPlaylistPath(String path) {
		this.path = path;
		// The folder is everything before the last slash: "defs/news.properties" gives "defs",
		// while "news.properties" or "/news.properties" (slash at index 0) gives an empty folder.
		playlist.folder = path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : "";
		return this;
	}

	public final PlaylistExpander setLoadMode(PlaylistLoadMode mode) {
		playlist.loadMode = mode;
		return this;
	}

	public final PlaylistExpander setPlayOrder(PlayOrder order) {
		playlist.playOrder = order;
		return this;
	}

	public final PlaylistExpander setRepeatMode(RepeatMode mode) {
		playlist.repeatMode = mode;
		return this;
	}

	public final PlaylistExpander setEpisodeActivityName(String className) {
		playlist.ownerClass = className;
		return this;
	}

	public final PlaylistExpander setSource(String source) {
		playlist.source = source;
		return this;
	}

	public final PlaylistExpander setCategory(String category) {
		playlist.category = category;
		return this;
	}

	public final PlaylistExpander setGenre(String genre) {
		playlist.genre = genre;
		return this;
	}

	public final PlaylistExpander setAuthor(String author) {
		playlist.author = author;
		return this;
	}

	/** The resource tracks: file (an asset name or a URL), title, description and PlaylistType name of each. */
	public final PlaylistExpander setResources(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	public final void cancel() {
		state = TaskState.CANCELLED;
	}

	public final boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public final boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public final boolean isFinished() {
		return state == TaskState.DONE || state == TaskState.ERROR;
	}

	/** The playlist, or null when the definition or the feed can't be read. */
	public final Playlist build() {
		state = TaskState.RUNNING;
		try {
			// A set path alone decides the branch: the definition branch never adds tracks, and
			// the other branch always ends with the network feed.
			if (path != null) {
				readDefinition();
			} else {
				addResourceTracks();
				readFeed();
			}
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
			state = TaskState.ERROR;
			return null;
		}
		// A cancel during the feed leaves the state CANCELLED, and the tracks gathered so far are
		// still returned.
		if (state == TaskState.RUNNING) {
			state = TaskState.DONE;
		}
		return playlist;
	}

	private void readDefinition() throws IOException {
		// Needs a context from the constructor or from setContext; a key missing from the file
		// becomes an empty string.
		Properties definition = new Properties();
		InputStream in = context.getAssets().open(path);
		try {
			definition.load(in);
		} finally {
			in.close();
		}
		playlist.id = definition.getProperty("id", "");
		playlist.title = definition.getProperty("title", "");
		playlist.source = definition.getProperty("source", "");
		playlist.category = definition.getProperty("category", "");
		playlist.genre = definition.getProperty("genre", "");
		playlist.author = definition.getProperty("author", "");
	}

	private void addResourceTracks() {
		int count = files != null ? files.length : 0;
		for (int i = 0; i < count; i++) {
			AudioItemBuilder b = newItem();
			b.url = files[i];
			b.title = entry(titles, i);
			b.description = entry(descriptions, i);
			// An empty or absent type falls back to URI. A name outside PlaylistType makes valueOf
			// throw IllegalArgumentException, which passes out of build.
			b.sourceType = PlaylistType.valueOf(entry(types, i).length() > 0 ? types[i] : "URI");
			playlist.items.add(b.build());
		}
	}

	private static String entry(String[] values, int i) {
		return values != null && i < values.length && values[i] != null ? values[i] : "";
	}

	/**
	 * Seeds every track with the playlist's author as artist, its title as album, and its genre.
	 * Feed episodes inherit these unless the feed gives its own itunes:author.
	 */
	private AudioItemBuilder newItem() {
		AudioItemBuilder b = new AudioItemBuilder();
		b.artist = playlist.author;
		b.album = playlist.title;
		b.genre = playlist.genre;
		return b;
	}

	/** Adds an item for each RSS item that has an enclosure. */
	private void readFeed() throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(playlist.source).openConnection();
		// Connect and read each get 15 seconds; a timeout surfaces as an IOException and build
		// returns null.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			AudioItemBuilder item = null;
			// Reading starts with next, and the loop also stops when cancelled, leaving the rest
			// of the feed unread.
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
				String name = ITUNES.equals(parser.getNamespace()) ? "itunes:" + parser.getName() : parser.getName();
				if (event == XmlPullParser.START_TAG && "item".equals(name)) {
					item = newItem();
				} else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
					// An item whose enclosure gave no URL, or that had no enclosure, is dropped
					// rather than added as a track.
					if (item.url.length() > 0) {
						playlist.items.add(item.build());
					}
					item = null;
				} else if (event == XmlPullParser.START_TAG && item != null) {
					if ("enclosure".equals(name)) {
						item.url = attribute(parser, "url");
					} else if ("title".equals(name)) {
						// nextText consumes up to the element's end tag, so the loop's next call
						// moves past it.
						item.title = parser.nextText().trim();
					} else if ("description".equals(name)) {
						item.description = parser.nextText().trim();
					} else if ("pubDate".equals(name)) {
						item.date = parser.nextText().trim();
					} else if ("itunes:author".equals(name)) {
						item.artist = parser.nextText().trim();
					} else if ("itunes:duration".equals(name)) {
						item.duration = seconds(parser.nextText().trim());
					}
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * A missing attribute becomes an empty string, which the item-end check treats as no track.
	 */
	private static String attribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value != null ? value : "";
	}

	/** "h:mm:ss", "m:ss" or plain seconds; 0 when unreadable. */
	private static int seconds(String text) {
		// Each colon part shifts the total up one base-60 place: "1:02:03" gives (1*60+2)*60+3 =
		// 3723 and "4:05" gives 245. An empty string or "abc" fails parseInt and gives 0.
		int total = 0;
		try {
			for (String part : text.split(":")) {
				total = total * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return total;
	}
}
