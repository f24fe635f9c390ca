/*
 * Relays player errors: the wrapper enters ERROR before its error listener runs, and with no
 * listener the error is reported as unhandled by returning false.
 */
package com.mivorio.dev86290.app251181;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener
{
  final MediaPlayerWrapper owner;

  ErrorForwarder(MediaPlayerWrapper wrapper)
  {
    owner = wrapper;
  }

  @Override
  public final boolean onError(MediaPlayer mediaPlayer, int what, int extra)
  {
    owner.setState(MediaPlayerState.ERROR);
    return owner.errorListener != null ?
        owner.errorListener.onError(mediaPlayer, what, extra) : false;
  }
}
