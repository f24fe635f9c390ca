/*
 * Starts the app from the intent the package manager gives for the launcher, waits until the list
 * has rows, then prints the action bar title and one row per line with title, date and status. The
 * host's log is silenced only while it starts.
 */
package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README, "Start"): opens the launcher activity under Robolectric as a user
 * would, with the services and the stand-in feed server up, and prints what the screen shows.
 * Run only when named: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void openTheApp() throws Exception {
		PrintStream log = System.err;
		System.setErr(new PrintStream(OutputStream.nullOutputStream())); // the host's broadcast log
		Host host = new Host();
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		// Fails unless the manifest's launcher entry is Podcast4440, and the screen is then built
		// from that same intent.
		assertEquals(Podcast4440.class.getName(), launch.getComponent().getClassName());
		Podcast4440 screen = Robolectric.buildActivity(Podcast4440.class, launch).setup().get();
		ListView list = screen.getListView();
		host.waitFor(() -> list.getCount() > 0);
		// Restored before printing, so only the table reaches the console.
		System.setErr(log);

		System.out.println("== " + screen.getSupportActionBar().getTitle());
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Title is padded to 24 columns and date to 14, so the status column lines up unless a
			// value is wider than its column.
			System.out.println(String.format("%-24s %-14s %s", text(row, R.id.title_text),
				text(row, R.id.date_text), text(row, R.id.status_text)));
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
