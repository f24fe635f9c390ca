/*
 * Holds a playlist's metadata, its tracks and the playback cursor, and travels between components
 * as a Parcelable. The cursor is currentIndex, where -1 means no track is current; moveToNext and
 * moveToPrevious move it according to playOrder and repeatMode and return false when there is
 * nowhere to go. isSamePlaylist compares the id alone, while matches also compares the tracks pair
 * by pair.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A podcast's playlist: what its definition says (id, title, source feed, ...), its tracks, and
 * where playback stands in it (current index, order, repeat mode, player state).
 */
public final class Playlist implements Parcelable {
	/**
	 * Rebuilds a playlist through the parcel constructor, which reads fields in the order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public Playlist createFromParcel(Parcel in) {
			return new Playlist(in);
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
	/**
	 * One generator shared by all playlists, used only for shuffle.
	 */
	private static final Random random = new Random();

	String id = "";
	String title = "";
	String source = "";
	String category = "";
	String genre = "";
	String author = "";
	String folder = "";
	String ownerClass = "";
	PlaylistLoadMode loadMode = PlaylistLoadMode.MANUAL;
	PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlayerState playerState = PlayerState.Stopped;
	/**
	 * -1 means no current track; setCurrentIndex maps any index outside the list to it.
	 */
	int currentIndex = -1;
	final List<AudioItem> items = new ArrayList<AudioItem>();

	Playlist() {
	}

	/** The playlist that a loaded file holds. */
	Playlist(PlaylistFile file, Context context) {
		// Works on a copy, so later moves here do not shift the file's own playlist.
		this(file.playlist);
	}

	private Playlist(Playlist other) {
		id = other.id;
		title = other.title;
		source = other.source;
		category = other.category;
		genre = other.genre;
		author = other.author;
		folder = other.folder;
		ownerClass = other.ownerClass;
		loadMode = other.loadMode;
		playOrder = other.playOrder;
		repeatMode = other.repeatMode;
		playerState = other.playerState;
		currentIndex = other.currentIndex;
		// A new list holding the same AudioItem objects as other's.
		items.addAll(other.items);
	}

	private Playlist(Parcel in) {
		id = in.readString();
		title = in.readString();
		source = in.readString();
		category = in.readString();
		genre = in.readString();
		author = in.readString();
		folder = in.readString();
		ownerClass = in.readString();
		// valueOf throws on a name it does not know, so both sides must share the same enum
		// constants.
		loadMode = PlaylistLoadMode.valueOf(in.readString());
		playOrder = PlayOrder.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		playerState = PlayerState.valueOf(in.readString());
		currentIndex = in.readInt();
		// Tracks come last, matching writeTypedList at the end of writeToParcel.
		in.readTypedList(items, AudioItem.CREATOR);
	}

	/** A playlist can be expanded from its feed while a network is up. */
	public static boolean isExpandable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isLoggingEnabled() {
		// Always false, so nothing that checks it logs.
		return false;
	}

	public final String getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	/** The feed that the playlist's episodes come from. */
	public final String getSource() {
		return source;
	}

	public final String getCategory() {
		return category;
	}

	public final String getGenre() {
		return genre;
	}

	public final String getAuthor() {
		return author;
	}

	/** The assets folder of the playlist's definition and asset tracks. */
	public final String getFolder() {
		return folder;
	}

	/** The class name of the screen that shows an episode of this playlist. */
	public final String getOwnerClass() {
		return ownerClass;
	}

	public final String getOwnerName() {
		// The simple name: a.b.EpisodeScreen gives EpisodeScreen, and a name without dots comes
		// back whole.
		return ownerClass.substring(ownerClass.lastIndexOf('.') + 1);
	}

	public final PlayOrder getPlayOrder() {
		return playOrder;
	}

	public final void setPlayOrder(PlayOrder order) {
		playOrder = order;
	}

	public final RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public final void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public final PlayerState getPlayerState() {
		return playerState;
	}

	public final PlayerState getState() {
		return playerState;
	}

	public final void setPlayerState(PlayerState state) {
		playerState = state;
	}

	/** Takes over the player state that the service reports. */
	public final void restoreState(PlayerState state) {
		if (state != null) {
			// A null report leaves the current state, unlike setPlayerState, which takes any
			// value.
			playerState = state;
		}
	}

	public final int size() {
		return items.size();
	}

	public final int getSize() {
		return items.size();
	}

	public final boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public final AudioItem getItem(int index) {
		// Null rather than an exception for an index outside the list.
		return isValidIndex(index) ? items.get(index) : null;
	}

	public final String getUriAt(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final boolean isCurrentIndex(int index) {
		// -1 never counts as current, even when no track is current.
		return index != -1 && index == currentIndex;
	}

	/** An index outside the playlist makes no track current (-1). */
	public final void setCurrentIndex(int index) {
		// With three tracks, 5 and -2 both give -1.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public final AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public final int indexOfItem(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public final int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public final boolean containsItem(AudioItem item) {
		return indexOfItem(item) != -1;
	}

	/**
	 * Moves to the next track: a random one when shuffling, else the following one, back to the
	 * first after the last only when repeating all. Repeating one track keeps it unless the user
	 * moves on. Returns false when there is no next track; the index stays then.
	 */
	public final boolean moveToNext(PlaylistTrigger trigger) {
		int size = items.size();
		// An empty playlist never moves, whatever the mode.
		if (size == 0) {
			return false;
		}
		int next;
		// Only automatic advances repeat a track; a MANUAL trigger falls through to the next
		// choice, and so does a repeat with no valid current track.
		if (repeatMode == RepeatMode.ONE_TRACK && trigger != PlaylistTrigger.MANUAL && isValidIndex(currentIndex)) {
			next = currentIndex;
		} else if (playOrder == PlayOrder.SHUFFLE && size > 1) {
			// Draws among size - 1 slots and skips over the current one: with 5 tracks at index 2,
			// draws 0..3 become 0, 1, 3 or 4, so a shuffle never replays the current track.
			next = random.nextInt(size - 1);
			if (next >= currentIndex && currentIndex >= 0) {
				next++;
			}
		} else if (currentIndex + 1 < size) {
			// Also covers having no current track: -1 moves to the first.
			next = currentIndex + 1;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			// Wraps from the last track to the first.
			next = 0;
		} else {
			// Sequential at the end without repeat-all: false, with the index unchanged.
			return false;
		}
		currentIndex = next;
		return true;
	}

	/** Moves to the track before, to the last from the first only when repeating all. */
	public final boolean moveToPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
		} else if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
			// From the first track, or from no current track, wrap to the last.
			currentIndex = items.size() - 1;
		} else {
			// Nothing earlier: the index stays as it was.
			return false;
		}
		return true;
	}

	public final boolean isSameInstance(Playlist other) {
		return this == other;
	}

	/** The same playlist is one with the same id, whatever its tracks. */
	public final boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id);
	}

	public final boolean isSameAs(Playlist other) {
		return isSamePlaylist(other);
	}

	/** The same playlist with the same tracks in the same order. */
	public final boolean matches(Playlist other) {
		// Cheap checks first: a different id or track count ends the comparison.
		if (!isSamePlaylist(other) || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// The field order here is the read order in the parcel constructor; change both together.
		out.writeString(id);
		out.writeString(title);
		out.writeString(source);
		out.writeString(category);
		out.writeString(genre);
		out.writeString(author);
		out.writeString(folder);
		out.writeString(ownerClass);
		out.writeString(loadMode.name());
		out.writeString(playOrder.name());
		out.writeString(repeatMode.name());
		out.writeString(playerState.name());
		out.writeInt(currentIndex);
		out.writeTypedList(items);
	}
}
