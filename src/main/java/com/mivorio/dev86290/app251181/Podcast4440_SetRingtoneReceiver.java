/*
 * Listens for the ringtone service's success and error broadcasts for the Podcast4440 screen. It
 * tells them apart by action and changes nothing for either.
 */
package com.mivorio.dev86290.app251181;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4440_SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast4440 podcast;

	public Podcast4440_SetRingtoneReceiver(Podcast4440 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app251181.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// no action needed
		} else if ("com.mivorio.dev86290.app251181.SetRingtoneService.ERROR".equals(action)) {
			// no action needed
		}
	}
}
