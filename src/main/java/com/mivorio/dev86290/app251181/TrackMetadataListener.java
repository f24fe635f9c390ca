/*
 * Single-method callback that receives the loaded TrackMetadata as its only argument.
 */
package com.mivorio.dev86290.app251181;

/**
 * Receives metadata on the main thread once loading finishes.
 */
public interface TrackMetadataListener
{
  void onMetadataLoaded(TrackMetadata metadata);
}
