/*
 * Declares no methods; MediaPlayerWrapper holds one as its event listener.
 */
package com.mivorio.dev86290.app251181;

public interface PlaybackEventListener
{
}
