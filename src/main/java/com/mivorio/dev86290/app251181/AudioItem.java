/*
 * Describes one playable track (title, URL, artist, album, cover, length, date and where it comes
 * from), with fields set once from AudioItemBuilder or from a Parcel. Whether it plays from
 * assets, can be downloaded or cached, or is a live stream is read off its PlaylistType. Two items
 * count as the same track when URL and title match.
 */
package com.mivorio.dev86290.app251181;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist; immutable, built with AudioItemBuilder. Its URL is its key.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();
	/**
	 * Built with the builder's defaults and shared by every caller of empty(), such as
	 * AudioService before any track is loaded.
	 */
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String title;
	final String url;
	final String artist;
	final PlaylistType sourceType;
	final String album;
	final String genre;
	final String coverUrl;
	final int duration;
	final String description;
	final String date;

	AudioItem(AudioItemBuilder builder) {
		title = builder.title;
		url = builder.url;
		artist = builder.artist;
		sourceType = builder.sourceType;
		album = builder.album;
		genre = builder.genre;
		coverUrl = builder.coverUrl;
		duration = builder.duration;
		description = builder.description;
		date = builder.date;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; sourceType travels as its
	 * enum name, which valueOf turns back into the constant.
	 */
	AudioItem(Parcel in) {
		title = in.readString();
		url = in.readString();
		artist = in.readString();
		sourceType = PlaylistType.valueOf(in.readString());
		album = in.readString();
		genre = in.readString();
		coverUrl = in.readString();
		duration = in.readInt();
		description = in.readString();
		date = in.readString();
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	/** True when both are null or both stand for the same track. */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}

	public final boolean isSameAs(AudioItem other) {
		// Artist, album and the other fields are ignored, while a retitled copy of one URL counts
		// as a different track.
		return other != null && url.equals(other.url) && title.equals(other.title);
	}

	public final String getKey() {
		return url;
	}

	public final String getTitle() {
		return title;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * Uri, key and URL are the same string; for asset items AudioService joins it to the
	 * playlist's asset folder.
	 */
	public final String getUri() {
		return url;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	/** The publication date as the feed gives it (DateParser reads it). */
	public final String getDate() {
		return date;
	}

	public final String getDescription() {
		return description;
	}

	/** Length in seconds, 0 when unknown. */
	public final int getDuration() {
		return duration;
	}

	public final PlaylistType getSource() {
		return sourceType;
	}

	public final PlaylistType getLocation() {
		return sourceType;
	}

	public final boolean isAsset() {
		return sourceType == PlaylistType.ASSET;
	}

	public final boolean isLocalFile() {
		return sourceType.isLocal();
	}

	/** A live stream plays straight from its URL. */
	public final boolean isDirect() {
		return sourceType.isLiveStream();
	}

	public final boolean isStreamOnly() {
		return sourceType.isLiveStream();
	}

	/** Only a remote file can be downloaded. */
	public final boolean isDownloadable() {
		return sourceType == PlaylistType.URI;
	}

	/** Only a remote file goes into the download cache: a bundled asset and a live stream have no URL to fetch. */
	public final boolean isCacheable() {
		return isDownloadable();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(url);
		out.writeString(artist);
		// Written as the enum name, so sourceType must be set before the item is parcelled.
		out.writeString(sourceType.name());
		out.writeString(album);
		out.writeString(genre);
		out.writeString(coverUrl);
		out.writeInt(duration);
		out.writeString(description);
		out.writeString(date);
	}
}
