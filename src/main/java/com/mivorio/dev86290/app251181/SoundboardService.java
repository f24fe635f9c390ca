package com.mivorio.dev86290.app251181;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	
	//these callbacks do nothing here
	@Override
	protected final void onPlaybackStarted() {}
	@Override
	protected final void onPlaybackStopped() {}
	@Override
	protected final void onPlaybackPaused() {}
	@Override
	protected final void onPlaybackCompleted() {}
	@Override
	protected final void onSourceChanged(String newTitle) {}
	@Override
	protected final void onPositionChanged(String src, long newPosition) {}
	
	@Override
	final void restartPlayback(Intent playIntent) {
		//in case we are already playing
		if (playerState == PlayerState.Playing) {
			// Playing again while a sound is playing first rewinds it to the start, if the
			// controller can seek, then restarts normally.
			if (controller != null && controller.supports(MediaAction.SEEK_TO))
				controller.seekTo(0);
		}
		super.restartPlayback(playIntent);
	}

	@Override
	final int getStatePlaying() {
		return 1;
	}
	@Override
	final int getStatePaused() {
		return 2;
	}
	
	//action to play sound
	@Override
	public final String getPlayAction() {
		// onStartCommand compares against these same literals, so each string must be changed in
		// both places.
		return "com.mivorio.dev86290.app251181.soundboard.action.PLAY";
	}
	//action to pause sound
	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app251181.soundboard.action.PAUSE";
	}
	//action to stop playing sound
	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app251181.soundboard.action.STOP";
	}
	//action to skip sound
	@Override
	public final String getNextAction() {
		return "com.mivorio.dev86290.app251181.soundboard.action.SKIP";
	}
	//action to rewind sound
	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app251181.soundboard.action.REWIND";
	}
	
	@Override
	final void requestAudioFocus() {
		// Focus is requested only when not already held, and focusState changes only if the
		// request is granted.
		if (focusState != FocusState.Focused && focusManager != null) {
			if (focusManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK))
				focusState = FocusState.Focused;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		//start playback
		setState(PlayerState.Playing);
		notifyStatus(getTrackTitle() + " (playing)");
	    updateNotification();
	}
	
	/**
	 * Expects a non-null intent with a non-null action; actions other than the six listed are
	 * ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//get the action for the start command
		String action = intent.getAction();
		//check for playing request
		if (action.equals("com.mivorio.dev86290.app251181.soundboard.action.PLAY")){
			//start playback
			restartPlayback(intent);
		}
		//check for pause request
	    else if(action.equals("com.mivorio.dev86290.app251181.soundboard.action.PAUSE")) {
			pausePlayback();
		}
		//check for next request
	    else if(action.equals("com.mivorio.dev86290.app251181.soundboard.action.SKIP")) {
			skipPlayback();
		}
		//check for stop request
	    else if(action.equals("com.mivorio.dev86290.app251181.soundboard.action.STOP")) {
			stopPlayback();
		}
		//check for rewind request
	    else if(action.equals("com.mivorio.dev86290.app251181.soundboard.action.REWIND")) {
			rewindPlayback();
		}
	    //check for play url request
	    else if(action.equals("com.mivorio.dev86290.app251181.soundboard.action.URL")) {
			// The URL action has no getter, unlike the other five.
			handleUrlIntent(intent);
		}
		//do not recreate the service after it is killed
		return Service.START_NOT_STICKY;
	}
	
}
