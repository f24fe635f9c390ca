package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
		Host host = new Host();
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		assertEquals(Podcast4440.class.getName(), launch.getComponent().getClassName());
		Podcast4440 screen = Robolectric.buildActivity(Podcast4440.class, launch).setup().get();
		ListView list = screen.getListView();
		host.waitFor(() -> list.getChildCount() > 0);

		System.out.println("== " + screen.getSupportActionBar().getTitle());
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(String.format("%-24s %-14s %s", text(list, i, R.id.title_text),
				text(list, i, R.id.date_text), text(list, i, R.id.status_text)));
		}
	}

	private static CharSequence text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText();
	}
}
