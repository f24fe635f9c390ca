/*
 * Collects track metadata strings through chained setters and hands itself to the TrackMetadata
 * constructor in build. Every field starts empty and each setter turns null into an empty string,
 * so no field is ever null.
 */
package com.mivorio.dev86290.app251181;

public final class MediaInfoBuilder {
  String title = "";
  String artist = "";
  String album = "";
  String year = "";
  String duration = "";
  String genre = "";

  public final TrackMetadata build() {
    return new TrackMetadata(this);
  }

  public final MediaInfoBuilder setAlbum(String album) {
    // A null, which MediaMetadataRetriever gives for a missing key, is stored as an empty string.
    this.album = album != null ? album : "";
    return this;
  }

  public final MediaInfoBuilder setArtist(String artist) {
    this.artist = artist != null ? artist : "";
    return this;
  }

  public final MediaInfoBuilder setDuration(String duration) {
    this.duration = duration != null ? duration : "";
    return this;
  }

  public final MediaInfoBuilder setGenre(String genre) {
    this.genre = genre != null ? genre : "";
    return this;
  }

  public final MediaInfoBuilder setTitle(String title) {
    this.title = title != null ? title : "";
    return this;
  }

  public final MediaInfoBuilder setYear(String year) {
    this.year = year != null ? year : "";
    return this;
  }
}
