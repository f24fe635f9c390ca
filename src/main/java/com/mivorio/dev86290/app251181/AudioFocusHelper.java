/*
 * Requests and abandons audio focus on the music stream and turns focus changes into calls on an
 * AudioFocusCallback.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
	AudioFocusCallback listener;
	
	public AudioFocusHelper(Context context, AudioFocusCallback listener) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	/**
	 * True only when the system answers AUDIOFOCUS_REQUEST_GRANTED; any other result gives false.
	 */
	public final boolean abandonFocus() {
	    return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this));
    }

    public final boolean requestFocus(int durationHint) {
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint));
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // A null listener drops every change. Codes other than the four handled here, such as
        // AUDIOFOCUS_GAIN_TRANSIENT, are ignored.
        if (listener != null) {
	    	// Only a loss that allows ducking passes true; a transient loss and a permanent loss
	    	// both pass false.
	    	switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                	listener.onFocusLost(true);
	                break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
	                break;
                default:
                    break;
	    	}
    	}    	
    }
}
