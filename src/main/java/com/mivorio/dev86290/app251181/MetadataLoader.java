/*
 * Reads tag metadata for a path or URL on a background thread with MediaMetadataRetriever and
 * hands the resulting TrackMetadata to the listener. Only the first argument given to execute is
 * used. A null or empty path, or a runtime failure while reading, yields TrackMetadata.empty()
 * instead of an exception. Cancelling drops the listener, so a cancelled load does not report
 * back.
 */
package com.mivorio.dev86290.app251181;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoader extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask {
  private TrackMetadataListener listener;

  public MetadataLoader(TrackMetadataListener metadataListener) {
    this.listener = metadataListener;
  }

  private static TrackMetadata loadMetadata(String... paths) {
    // paths must hold at least one element; an empty array throws here.
    if (paths[0] == null || paths[0].length() <= 0) {
      return TrackMetadata.empty();
    } else {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
        retriever.setDataSource(paths[0]);
        MediaInfoBuilder builder = new MediaInfoBuilder();
        builder.setTitle(
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));

        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        // Falls back to the album artist when the track has no artist tag.
        if (artist == null) {
          artist =
              retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        }
        builder.setArtist(artist)
            .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        return builder.build();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (RuntimeException e) {
        e.printStackTrace();
      } finally {
        // Runs on every path out of the try, including the successful return.
        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
      }
      return TrackMetadata.empty();
    }
  }

  @Override protected final TrackMetadata doInBackground(String... params) {
    return loadMetadata(params);
  }

  @Override protected final void onCancelled() {
    listener = null;
  }

  @Override protected final void onPostExecute(TrackMetadata result) {
    // Delivers only when not cancelled and a listener remains.
    if (!isCancelled()) {
      if (listener != null) {
        listener.onMetadataLoaded(result);
      }
    }
  }
}
