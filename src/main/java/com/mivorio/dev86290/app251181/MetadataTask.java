/*
 * AsyncTask that reads tags from an AssetFileDescriptor on a background thread and hands a
 * TrackMetadata to its listener on completion. The result is never null, because any failure gives
 * TrackMetadata.empty(). Cancelling the task drops the listener, so nothing is delivered.
 */
package com.mivorio.dev86290.app251181;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements TrackInfoTask {

	private TrackMetadataListener callback;
	
	public MetadataTask(TrackMetadataListener callback) {
		this.callback = callback;
	}
	
	/**
	 * Reads title, album, year, duration and genre straight from the retriever. The artist falls
	 * back to the album artist when the artist tag is null.
	 */
	private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
		TrackMetadata result = null;

		final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			if (params[0] != null) {
				try {
					AssetFileDescriptor trackDescriptor = params[0];
					mediaMetadataRetriever.setDataSource(trackDescriptor.getFileDescriptor(), trackDescriptor.getStartOffset(), trackDescriptor.getLength());

					result = new MediaInfoBuilder()
							.setTitle(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
							.setArtist((mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ? mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
							.setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
							.setYear(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
							.setDuration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
							.setGenre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
							.build();
				}
				catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
				catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
		}
		finally {
			// Released whether extraction succeeds or fails, and with no descriptor.
			try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			// Runs after any exception too, so a missing descriptor or a failed read yields
			// empty() rather than null.
			result = ((result == null) ? TrackMetadata.empty() : result);
		}

		return result;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// Only the first parameter is used, and it must be an AssetFileDescriptor or the cast
		// fails.
		return extractMetadata((AssetFileDescriptor) params[0]);
	}
	
	@Override
	protected final void onCancelled() {
		this.callback = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final TrackMetadata metadata = (TrackMetadata) result;
		
		// Delivery needs the task to be uncancelled and a callback to still be set.
		if (!this.isCancelled() && (this.callback != null)) {
			this.callback.onMetadataLoaded(metadata);
		}
	}
}
