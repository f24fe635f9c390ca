/*
 * States of the wrapped player; while PREPARING, only RESET is allowed.
 */
package com.mivorio.dev86290.app251181;

/**
 * Wrapper states; MediaAction decides which commands each state allows.
 */
public enum MediaPlayerState {
  IDLE,
  ERROR,
  INITIALIZED,
  PREPARING,
  PREPARED,
  STARTED,
  STOPPED,
  PLAYBACK_COMPLETED,
  PAUSED,
  RELEASED
}
