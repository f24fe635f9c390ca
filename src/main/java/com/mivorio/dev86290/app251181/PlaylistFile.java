/*
 * Stores one Playlist in the app's private files as a JSON object holding the playlist fields and
 * an items array. load reads the whole file, parses it with fromJson and records the outcome in
 * state and empty. write stamps the current time and serialises through toJson onto a stream the
 * caller owns. Both directions use the same keys and enum names, so a field added to one must be
 * added to the other.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A playlist saved in the app's private files as JSON, with the time it was written. The
 * manager loads and writes it; state tells how the last load or write went.
 */
final class PlaylistFile {
	/**
	 * Volatile so that setting CANCELLED from another thread stops a read loop that is under way.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the file was written, in milliseconds since the epoch. */
	long timestamp;
	Playlist playlist;
	private boolean empty;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/** True after a load that found no tracks in the file. */
	final boolean isEmpty() {
		return empty;
	}

	/**
	 * Reads the file; a missing file throws FileNotFoundException. Content that is not a
	 * playlist sets the state to ERROR.
	 */
	final void load(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = context.openFileInput(filename);
		try {
			byte[] buffer = new byte[8192];
			// The loop checks state between chunks, so a cancel stops reading at the next 8 KB
			// boundary.
			for (int n; (n = in.read(buffer)) != -1 && state != TaskState.CANCELLED;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// A cancelled load leaves playlist, empty and timestamp as they were.
		if (state == TaskState.CANCELLED) {
			return;
		}
		try {
			String text = bytes.toString("UTF-8").trim();
			// Blank or whitespace-only content counts as no playlist: playlist becomes null, empty
			// becomes true, and the state is still DONE.
			playlist = text.length() > 0 ? fromJson(new JSONObject(text)) : null;
			empty = playlist == null || playlist.size() == 0;
			state = TaskState.DONE;
		} catch (JSONException | IllegalArgumentException e) {
			e.printStackTrace();
			state = TaskState.ERROR;
		}
	}

	/** Writes the playlist, stamped with the current time. */
	final void write(DataOutputStream out) throws IOException {
		// Stamped before toJson runs so that the written JSON carries this time; the stream is
		// neither flushed nor closed here.
		timestamp = System.currentTimeMillis();
		try {
			out.write(toJson().toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			// Wrapping means callers need to handle only IOException.
			throw new IOException(e);
		}
	}

	private JSONObject toJson() throws JSONException {
		// Requires playlist and its four enum fields to be non-null, since name() is called on
		// each.
		Playlist p = playlist;
		JSONArray items = new JSONArray();
		for (AudioItem item : p.items) {
			items.put(new JSONObject().put("title", item.title).put("url", item.url)
				.put("artist", item.artist).put("type", item.sourceType.name()).put("album", item.album)
				.put("genre", item.genre).put("coverUrl", item.coverUrl).put("duration", item.duration)
				.put("description", item.description).put("date", item.date));
		}
		return new JSONObject().put("timestamp", timestamp).put("id", p.id).put("title", p.title)
			.put("source", p.source).put("category", p.category).put("genre", p.genre)
			.put("author", p.author).put("folder", p.folder).put("ownerClass", p.ownerClass)
			.put("loadMode", p.loadMode.name()).put("playOrder", p.playOrder.name())
			.put("repeatMode", p.repeatMode.name()).put("playerState", p.playerState.name())
			.put("currentIndex", p.currentIndex).put("items", items);
	}

	private Playlist fromJson(JSONObject json) throws JSONException {
		// Every key is read with a get method, so a file missing any key fails with JSONException
		// instead of taking a default.
		timestamp = json.getLong("timestamp");
		Playlist p = new Playlist();
		p.id = json.getString("id");
		p.title = json.getString("title");
		p.source = json.getString("source");
		p.category = json.getString("category");
		p.genre = json.getString("genre");
		p.author = json.getString("author");
		p.folder = json.getString("folder");
		p.ownerClass = json.getString("ownerClass");
		p.loadMode = PlaylistLoadMode.valueOf(json.getString("loadMode"));
		p.playOrder = PlayOrder.valueOf(json.getString("playOrder"));
		p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		p.playerState = PlayerState.valueOf(json.getString("playerState"));
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			AudioItemBuilder b = new AudioItemBuilder();
			b.title = o.getString("title");
			b.url = o.getString("url");
			b.artist = o.getString("artist");
			b.sourceType = PlaylistType.valueOf(o.getString("type"));
			b.album = o.getString("album");
			b.genre = o.getString("genre");
			b.coverUrl = o.getString("coverUrl");
			b.duration = o.getInt("duration");
			b.description = o.getString("description");
			b.date = o.getString("date");
			p.items.add(b.build());
		}
		// Set only after all the items it indexes into have been added.
		p.setCurrentIndex(json.getInt("currentIndex"));
		return p;
	}
}
