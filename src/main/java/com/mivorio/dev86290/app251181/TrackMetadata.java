/*
 * Immutable tag holder filled once from a MediaInfoBuilder. Duration and genre have no getters and
 * are read through the package-visible fields.
 */
package com.mivorio.dev86290.app251181;

/**
 * Tags read from an audio file, built with MediaInfoBuilder; no field is null. empty() is the
 * shared sentinel that callers compare by identity.
 */
public final class TrackMetadata {
	/**
	 * Built from an untouched builder, so it holds the builder's default values.
	 */
	private static final TrackMetadata EMPTY = new MediaInfoBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackMetadata(MediaInfoBuilder builder) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
	}

	public static TrackMetadata empty() {
		return EMPTY;
	}

	public final String getTitle() {
		return title;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getYear() {
		return year;
	}
}
