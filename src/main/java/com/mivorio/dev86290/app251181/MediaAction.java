/*
 * Records, for each player command, whether it counts as a recorded command and in which wrapper
 * states it may be issued; isAllowedIn answers that check with an EnumSet lookup.
 */
package com.mivorio.dev86290.app251181;

import java.util.EnumSet;

/**
 * Commands given to MediaPlayerWrapper, each with the wrapper states that allow it (MediaPlayer's
 * valid-state table). Queries are not recorded as the last command.
 */
public enum MediaAction {
  /**
   * NONE lists no states, so isAllowedIn is false for it in every state.
   */
  NONE(false),
  SET_DATA_SOURCE(true, MediaPlayerState.IDLE),
  PREPARE_ASYNC(true, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED),
  /**
   * START needs prepared media: a player still INITIALIZED must go through PREPARE_ASYNC first.
   */
  START(true, States.LOADED),
  PAUSE(true, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED),
  SEEK_TO(true, States.LOADED),
  /**
   * Allowed in every state, ERROR and RELEASED included.
   */
  RESET(true, MediaPlayerState.values()),
  SET_VOLUME(true, States.USABLE),
  SET_LOOPING(true, States.USABLE),
  IS_PLAYING(false, States.USABLE),
  GET_CURRENT_POSITION(false, States.USABLE),
  GET_DURATION(false, MediaPlayerState.STOPPED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED,
      MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED);

  /** Every state but ERROR and RELEASED; and the states that hold prepared media. */
  private static final class States {
    /**
     * The arrays sit in a nested class because an enum constant's arguments cannot read the enum's
     * own static fields, which are not yet set while the constants are built.
     */
    static final MediaPlayerState[] USABLE = {MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED,
        MediaPlayerState.STOPPED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED,
        MediaPlayerState.PLAYBACK_COMPLETED};
    static final MediaPlayerState[] LOADED = {MediaPlayerState.PREPARED, MediaPlayerState.STARTED,
        MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED};
  }

  private final boolean recordable;
  private final EnumSet<MediaPlayerState> allowedStates = EnumSet.noneOf(MediaPlayerState.class);

  MediaAction(boolean recordable, MediaPlayerState... states) {
    this.recordable = recordable;
    for (MediaPlayerState state : states) {
      allowedStates.add(state);
    }
  }

  public final boolean isRecordable() {
    return recordable;
  }

  public final boolean isAllowedIn(MediaPlayerState state) {
    return allowedStates.contains(state);
  }
}
