/*
 * Wraps an android MediaPlayer with its own state machine so each command can be checked before it
 * reaches the player. Public commands call recordCommand, then ask the MediaAction whether it is
 * allowed in the current state, and throw IllegalStateException or return a neutral value when it
 * is not. State moves forward through setDataSource, prepareAsync, start and pause, while the
 * forwarders installed on the player move it to PREPARED, PLAYBACK_COMPLETED or ERROR from player
 * callbacks. For http, https and rtsp sources it also keeps its own playback clock while the
 * player reports position 0.
 */
package com.mivorio.dev86290.app251181;

import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaPlayerWrapper {
  /**
   * Set only after the player accepts a path in setDataSource; recreate clears both.
   */
  DataSourceType dataSourceType = DataSourceType.NONE;
  String dataSource = "";
  MediaPlayer player;
  /**
   * Tracked here rather than read back from the player; only setState changes it.
   */
  MediaPlayerState state = MediaPlayerState.IDLE;
  /**
   * Last recordable action requested, kept even when that action was then refused.
   */
  MediaAction lastCommand = MediaAction.NONE;

  /**
   * Computed by isRemoteSource after a path is accepted; cleared in getCurrentPosition once the
   * player reports a nonzero position.
   */
  boolean isStreaming;
  /**
   * Milliseconds of stream playback counted before playStartTime; grows on pause and is replaced
   * on seek.
   */
  private long positionOffset;
  /**
   * Wall-clock milliseconds when stream playback last started, or 0 while the clock is stopped.
   */
  long playStartTime;

  private PlaybackEventListener eventListener;
  private PlaybackStateListener stateListener;
  MediaPlayer.OnPreparedListener preparedListener;
  MediaPlayer.OnCompletionListener completionListener;
  MediaPlayer.OnSeekCompleteListener seekCompleteListener;
  MediaPlayer.OnErrorListener errorListener;
  private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
  private MediaPlayer.OnInfoListener infoListener;
  private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

  /**
   * Created once and reinstalled on each new player so callbacks keep updating state after
   * recreate.
   */
  private MediaPlayer.OnPreparedListener internalPreparedListener;
  private MediaPlayer.OnCompletionListener internalCompletionListener;

  private PlayerControls controls;

  private MediaPlayer.OnErrorListener internalErrorListener;

  MediaPlayerWrapper() {
    internalPreparedListener = new PreparedForwarder(this);
    internalCompletionListener = new CompletionForwarder(this);
    internalErrorListener = new ErrorForwarder(this);

    player = new MediaPlayer();
    player.setOnPreparedListener(internalPreparedListener);
    player.setOnCompletionListener(internalCompletionListener);
    player.setOnErrorListener(internalErrorListener);
  }

  /**
   * Releases the current player for a fresh one in IDLE with no source; isStreaming,
   * positionOffset and playStartTime keep their values.
   */
  public final void recreate() {
    player.release();
    player = new MediaPlayer();

    setState(MediaPlayerState.IDLE);
    lastCommand = MediaAction.NONE;
    if (eventListener != null) {
      PlaybackEventListener listener = eventListener;
      MediaAction command = MediaAction.NONE;
    }

    dataSourceType = DataSourceType.NONE;
    dataSource = "";

    // A new MediaPlayer has no listeners, so the forwarders are set again and the other listeners
    // only where they were given.
    player.setOnPreparedListener(internalPreparedListener);
    player.setOnCompletionListener(internalCompletionListener);
    player.setOnErrorListener(internalErrorListener);
    if (bufferingUpdateListener != null) {
      player.setOnBufferingUpdateListener(bufferingUpdateListener);
    }
    if (infoListener != null) {
      player.setOnInfoListener(infoListener);
    }
    if (seekCompleteListener != null) {
      player.setOnSeekCompleteListener(seekCompleteListener);
    }
    if (videoSizeChangedListener != null) {
      player.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }
  }

  public final void setVolume(float leftVolume, float rightVolume) {
    recordCommand(MediaAction.SET_VOLUME);
    if (!isCommandAllowed(MediaAction.SET_VOLUME)) {
      throw new IllegalStateException();
    } else {
      player.setVolume(leftVolume, rightVolume);
    }
  }

  public final void seekTo(int milliseconds) {
    recordCommand(MediaAction.SEEK_TO);
    if (!isCommandAllowed(MediaAction.SEEK_TO)) {
      throw new IllegalStateException();
    } else {
      player.seekTo(milliseconds);
      // For a stream the clock restarts at the target: seeking to 30000 while STARTED sets offset
      // 30000 and times from now, while in any other state the clock stays stopped at 30000.
      if (isStreaming) {
        positionOffset = milliseconds;
        playStartTime =
            state == MediaPlayerState.STARTED ? System.currentTimeMillis() : 0;
      }
    }
  }

  /**
   * Stores the action only when it reports itself recordable; callers run this before their
   * allowed check, so refused calls are recorded too.
   */
  final void recordCommand(MediaAction actionName) {
    if (actionName.isRecordable()) lastCommand = actionName;
    if (eventListener != null) {
      PlaybackEventListener listener = eventListener;
    }
  }

  /**
   * Setting the current state again changes nothing.
   */
  final void setState(MediaPlayerState newState) {
    if (newState != state) {
      if (stateListener != null) {
        PlaybackStateListener listener = stateListener;
      }
      state = newState;
    }
  }

  public final void setDataSource(String path)
      throws IOException {
    recordCommand(MediaAction.SET_DATA_SOURCE);
    // A source can only be set from IDLE, so reset or recreate must come first otherwise.
    if (state != MediaPlayerState.IDLE) {
      throw new IllegalStateException();
    } else {
      try {
        player.setDataSource(path);
        dataSourceType = DataSourceType.PATH_OR_URL;
        dataSource = path;
        setState(MediaPlayerState.INITIALIZED);
        // isRemoteSource checks hasMedia, so this must follow the move to INITIALIZED or it would
        // give false.
        isStreaming = isRemoteSource();
      } catch (IllegalArgumentException e) {
        setState(MediaPlayerState.ERROR);
        throw e;
      } catch (IllegalStateException e) {
        setState(MediaPlayerState.ERROR);
        throw e;
      } catch (IOException e) {
        setState(MediaPlayerState.ERROR);
        throw e;
      }
    }
  }

  public final void setLooping(boolean looping) {
    recordCommand(MediaAction.SET_LOOPING);
    if (!isCommandAllowed(MediaAction.SET_LOOPING)) {
      throw new IllegalStateException();
    } else {
      player.setLooping(looping);
    }
  }

  public final boolean hasMedia() {
    // isPlaying goes through recordCommand, so this check can change lastCommand.
    return isPlaying() || isPaused() || state == MediaPlayerState.INITIALIZED
        || state == MediaPlayerState.PREPARING || state == MediaPlayerState.PREPARED
        || state == MediaPlayerState.PLAYBACK_COMPLETED;
  }

  public final boolean isCommandAllowed(MediaAction action) {
    return action.isAllowedIn(state);
  }

  public final boolean isRemoteSource() {
    if (!hasMedia() || dataSourceType != DataSourceType.PATH_OR_URL ||
        (dataSource == null ||
            (dataSource.length() <= 4 || !"http:".equalsIgnoreCase(dataSource.substring(0, 5)))
            && (dataSource.length() <= 5 || !"https:".equalsIgnoreCase(dataSource.substring(0, 6)))
            && (dataSource.length() <= 4 || !"rtsp:".equalsIgnoreCase(dataSource.substring(0, 5))))) {
      return false;
    }
    return true;
  }

  public final boolean isFileSource() {
    // True only while media is held and the accepted path begins with "file:" in any case.
    if (!hasMedia() || dataSourceType != DataSourceType.PATH_OR_URL || dataSource == null
        || dataSource.length() <= 4 || !"file:".equalsIgnoreCase(dataSource.substring(0, 5))) {
      return false;
    }
    return true;
  }

  public final boolean isPlaying() {
    recordCommand(MediaAction.IS_PLAYING);
    // Gives false instead of throwing when the query is not allowed in the current state.
    if (!isCommandAllowed(MediaAction.IS_PLAYING)) {
      return false;
    } else {
      return player.isPlaying();
    }
  }

  public final boolean isPaused() {
    return state == MediaPlayerState.PAUSED;
  }

  public final void prepareAsync() {
    recordCommand(MediaAction.PREPARE_ASYNC);
    if (!isCommandAllowed(MediaAction.PREPARE_ASYNC)) {
      throw new IllegalStateException();
    } else {
      player.prepareAsync();
      // Set after the player call, so a throwing prepareAsync leaves the state as it was;
      // PreparedForwarder later moves it to PREPARED.
      setState(MediaPlayerState.PREPARING);
    }
  }

  public final void start() {
    recordCommand(MediaAction.START);
    if (!isCommandAllowed(MediaAction.START)) {
      throw new IllegalStateException();
    } else {
      player.start();
      // Streams count their position from here until the player reports one.
      if (isStreaming) {
        playStartTime = System.currentTimeMillis();
      }
      setState(MediaPlayerState.STARTED);
    }
  }

  public final int getDuration() {
    recordCommand(MediaAction.GET_DURATION);
    // 0 when the query is not allowed in the current state.
    return isCommandAllowed(MediaAction.GET_DURATION) ? player.getDuration() : 0;
  }

  public final void pause() {
    recordCommand(MediaAction.PAUSE);
    if (!isCommandAllowed(MediaAction.PAUSE)) {
      throw new IllegalStateException();
    } else {
      player.pause();

      // Only a running clock is folded in, so pausing twice adds no time the second time.
      if (isStreaming && playStartTime > 0) {
        pausePositionTracking();
      }
      setState(MediaPlayerState.PAUSED);
    }
  }

  /**
   * Adds the running time to the offset and stops the clock: offset 5000, started at 10000 and
   * paused at 12000, gives offset 7000.
   */
  private void pausePositionTracking() {
    positionOffset += System.currentTimeMillis() - playStartTime;
    playStartTime = 0;
  }

  /**
   * Runs in any state, unlike the other commands; the stream clock is cleared, but isStreaming
   * keeps its value until setDataSource recomputes it.
   */
  public final void reset() {
    recordCommand(MediaAction.RESET);
    player.reset();

    if (isStreaming) {
      playStartTime = 0;
      positionOffset = 0;
    }

    setState(MediaPlayerState.IDLE);
  }

  public final int getCurrentPosition() {
    recordCommand(MediaAction.GET_CURRENT_POSITION);
    int position = 0;
    if (!isCommandAllowed(MediaAction.GET_CURRENT_POSITION)) {
      return 0;
    } else {
      if (isStreaming) {
        position = player.getCurrentPosition();
        if (position == 0) {
          // While the player still reports 0, derive the position from the tracked offset and elapsed time
          if (positionOffset > 0 || playStartTime > 0) {
            // Offset 7000 with a clock started 3000 ms ago gives 10000; with the clock stopped it
            // gives 7000.
            position = (int) (positionOffset +
                (playStartTime > 0 ? (System.currentTimeMillis() - playStartTime) : 0));
          }
        } else {
          // Once the player reports a real position, the own clock is dropped and later calls read
          // the player directly.
          positionOffset = 0;
          playStartTime = 0;
          isStreaming = false;
        }
      } else {
        position = player.getCurrentPosition();
      }
    }
    return position;
  }

  public final PlayerControls getControls() {
    // Created on first call and reused afterwards.
    if (controls == null) {
      controls = new PlayerControls(this);
    }
    return controls;
  }
}
