package com.mivorio.dev86290.app251181;

import java.util.EnumSet;

/**
 * Commands given to MediaPlayerWrapper, each with the wrapper states that allow it (MediaPlayer's
 * valid-state table). Queries are not recorded as the last command.
 */
public enum MediaAction {
  NONE(false),
  SET_DATA_SOURCE(true, PlayerState2.IDLE),
  PREPARE_ASYNC(true, PlayerState2.INITIALIZED, PlayerState2.STOPPED),
  START(true, States.LOADED),
  PAUSE(true, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED),
  SEEK_TO(true, States.LOADED),
  RESET(true, PlayerState2.values()),
  SET_VOLUME(true, States.USABLE),
  SET_LOOPING(true, States.USABLE),
  IS_PLAYING(false, States.USABLE),
  GET_CURRENT_POSITION(false, States.USABLE),
  GET_DURATION(false, PlayerState2.STOPPED, PlayerState2.PREPARED, PlayerState2.STARTED,
      PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED);

  /** Every state but ERROR and RELEASED; and the states that hold prepared media. */
  private static final class States {
    static final PlayerState2[] USABLE = {PlayerState2.IDLE, PlayerState2.INITIALIZED,
        PlayerState2.STOPPED, PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED,
        PlayerState2.PLAYBACK_COMPLETED};
    static final PlayerState2[] LOADED = {PlayerState2.PREPARED, PlayerState2.STARTED,
        PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED};
  }

  private final boolean recordable;
  private final EnumSet<PlayerState2> allowedStates = EnumSet.noneOf(PlayerState2.class);

  MediaAction(boolean recordable, PlayerState2... states) {
    this.recordable = recordable;
    for (PlayerState2 state : states) {
      allowedStates.add(state);
    }
  }

  public final boolean isRecordable() {
    return recordable;
  }

  public final boolean isAllowedIn(PlayerState2 state) {
    return allowedStates.contains(state);
  }
}
