/*
 * Mutable holder of AudioItem fields that build() turns into an AudioItem. Callers copy an item,
 * change a field such as url, and build a replacement.
 */
package com.mivorio.dev86290.app251181;

public final class AudioItemBuilder {
    String title;
    String url;
    String artist;
    PlaylistType sourceType;
    String album;
    String genre;
    String coverUrl;
    int duration;
    String description;
    String date;

    public AudioItemBuilder() {
        // Defaults are empty strings, zero duration and a URI source type, so no field starts out
        // null.
        this.title = "";
        this.url = "";
        this.artist = "";
        this.sourceType = PlaylistType.URI;
        this.album = "";
        this.genre = "";
        this.coverUrl = "";
        this.duration = 0;
        this.description = "";
        this.date = "";
    }

    /**
     * Copies every field of source, which must not be null because its fields are read directly.
     */
    public AudioItemBuilder(AudioItem source) {
        this.title = source.title;
        this.url = source.url;
        this.artist = source.artist;
        this.sourceType = source.sourceType;
        this.album = source.album;
        this.genre = source.genre;
        this.coverUrl = source.coverUrl;
        this.duration = source.duration;
        this.description = source.description;
        this.date = source.date;
    }

	public final AudioItem build() {
		return new AudioItem(this);
	}
}
