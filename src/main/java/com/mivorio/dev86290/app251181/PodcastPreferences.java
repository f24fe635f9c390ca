/*
 * Shows the preferences defined in podcast_preferences and reads the stored playback mode for
 * other screens.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The preferences screen: the playback mode that the podcast screens read on start.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {

	static final String KEY_PLAYBACK_MODE = "playback_mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.preferences_title);
		addPreferencesFromResource(R.xml.podcast_preferences);
	}

	/**
	 * An unset value gives STREAM. A stored value must be a PlaybackMode constant name, since
	 * valueOf throws IllegalArgumentException otherwise.
	 */
	static PlaybackMode getPlaybackMode(Context context) {
		String mode = PreferenceManager.getDefaultSharedPreferences(context)
			.getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name());
		return PlaybackMode.valueOf(mode);
	}
}
