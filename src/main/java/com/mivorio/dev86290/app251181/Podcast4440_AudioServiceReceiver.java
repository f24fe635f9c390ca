/*
 * Mirrors audio service broadcasts onto the Podcast4440 screen, but only while its playlist is
 * active; otherwise every broadcast is dropped. State changes redraw the list, position changes
 * move the seek bar and the time label, and errors replace the track title with the message.
 */
package com.mivorio.dev86290.app251181;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4440_AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4440 podcast;

	public Podcast4440_AudioServiceReceiver(Podcast4440 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (podcast.isPlaylistActive()) {
			if ("com.mivorio.dev86290.app251181.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev86290.app251181.extra.PLAYER_TYPE", 0);

				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					//refresh play/pause/indicators
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev86290.app251181.broadcast.POSITION_CHANGED".equals(action)) {
				if (podcast.seekBar != null) {
					// A missing extra gives position 0, which also resets the time label.
					int position = intent.getIntExtra("com.mivorio.dev86290.app251181.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(position);

					//set current time beside seek bar
					String current = TimeFormat.formatMillis(position);
					// The label is looked up once and kept on the screen; if the layout lacks it,
					// the lookup repeats on each update.
					if (podcast.currentTimeView == null) {
						podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
					}
					if (podcast.currentTimeView != null) {
						podcast.currentTimeView.setText(current);
					}
				}
			} else if ("com.mivorio.dev86290.app251181.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// no action needed
			} else if ("com.mivorio.dev86290.app251181.broadcast.TRACK_CHANGED".equals(action)) {
				// no action needed
			} else if ("com.mivorio.dev86290.app251181.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app251181.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					podcast.showTrackTitle(errorMessage);
				}
			}
		}
	}
}
