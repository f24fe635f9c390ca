/*
 * Relays the platform player's completion callback: the wrapper is marked PLAYBACK_COMPLETED
 * first, then any completion listener it holds gets the same player.
 */
package com.mivorio.dev86290.app251181;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener
{
  final MediaPlayerWrapper owner;

  CompletionForwarder(MediaPlayerWrapper wrapper)
  {
    owner = wrapper;
  }

  @Override
  public final void onCompletion(MediaPlayer mediaPlayer)
  {
    owner.setState(MediaPlayerState.PLAYBACK_COMPLETED);
    if (owner.completionListener != null)
      owner.completionListener.onCompletion(mediaPlayer);
  }
}
