/*
 * Matches AsyncTask's cancel signature, so an AsyncTask subclass satisfies it with no extra code.
 */
package com.mivorio.dev86290.app251181;

/** A running track-info load (MetadataTask, MetadataLoader, TrackInfoLoader) that can be cancelled. */
public interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
