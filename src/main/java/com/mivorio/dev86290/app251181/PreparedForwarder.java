/*
 * Relays the player's prepared callback: the wrapper becomes PREPARED before any prepared listener
 * it holds runs, so that listener sees the new state.
 */
package com.mivorio.dev86290.app251181;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener
{
  final MediaPlayerWrapper owner;

  PreparedForwarder(MediaPlayerWrapper wrapper)
  {
    owner = wrapper;
  }

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer)
  {
    owner.setState(MediaPlayerState.PREPARED);
    if (owner.preparedListener != null)
      owner.preparedListener.onPrepared(mediaPlayer);
  }
}
