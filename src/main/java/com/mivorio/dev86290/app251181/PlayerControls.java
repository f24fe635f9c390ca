/*
 * Narrow view of a MediaPlayerWrapper exposing only the allowed-action query and seeking, both
 * passed straight to the wrapper.
 */
package com.mivorio.dev86290.app251181;

public final class PlayerControls {
  final MediaPlayerWrapper owner;

  public PlayerControls(MediaPlayerWrapper mediaPlayerWrapper) {
    owner = mediaPlayerWrapper;
  }

  public final boolean supports(MediaAction action) {
    return owner.isCommandAllowed(action);
  }

  public final void seekTo(int milliseconds) {
    owner.seekTo(milliseconds);
  }
}
