package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.Window;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	// Joins ActionBarHelper and DialogFactory as Podcast4440 and Podcast4440_Episode do.
	public static class Screen extends SherlockActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ActionBarHelper.applyTheme(getSupportActionBar(), ActionBarHelper.getThemeId(this));
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			return DialogFactory.createAboutDialog(this);
		}

		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			DialogFactory.prepareAboutDialog(dialog);
		}
	}

	@Test
	public void menuReachesSectionsAndAbout() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);

		android.view.MenuItem photos = menu.findItem(R.id.section_photos);
		assertNotNull(photos.getIcon());
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, photos);
		assertEquals(screen.getPackageName() + ".Flickr3208",
			shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(shadowOf(about).getMessage().toString().contains("version 1.0"));
	}

	@Test
	public void playbackModeChosenOnPreferencesScreenIsReadBack() {
		PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		assertEquals(PlaybackMode.STREAM, PodcastPreferences.getPlaybackMode(screen));

		((ListPreference) screen.findPreference("playback_mode")).setValue("DOWNLOAD");
		assertEquals(PlaybackMode.DOWNLOAD, PodcastPreferences.getPlaybackMode(screen));
	}
}
