/*
 * Maps screens to their action-bar titles and routes menu taps. getThemeId finds a screen's index
 * by comparing its fully qualified class name with the activity_classes array. getTitleForIndex
 * turns that index into a title from the parallel activity_titles array, and applyTheme sets that
 * title on the bar. handleMenuItem uses the class array the other way round, turning a section
 * item into the activity to start, so the two arrays must stay in step.
 */
package com.mivorio.dev86290.app251181;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of the screens. A theme id is the screen's index in R.array.activity_classes;
 * it gives the action bar its title. The menu items reach the sections and the about dialog.
 */
final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/**
	 * The index of the context's class in activity_classes, or -1.
	 */
	static int getThemeId(Context context) {
		String[] classes = context.getResources().getStringArray(R.array.activity_classes);
		String name = context.getClass().getName();
		for (int i = 0; i < classes.length; i++) {
			// Array entries are relative to the package, so the package name is prefixed before
			// comparing; a screen whose class is not listed gives -1.
			if (name.equals(context.getPackageName() + "." + classes[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The section's title, or the app name for an index outside activity_classes.
	 */
	static String getTitleForIndex(Context context, int index) {
		String[] titles = context.getResources().getStringArray(R.array.activity_titles);
		// Example: index -1 from getThemeId, or index 5 when there are four titles, falls back to
		// the app name.
		return ((index >= 0) && (index < titles.length)) ? titles[index] : context.getString(R.string.app_name);
	}

	static void applyTheme(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			setTitleText(actionBar, getTitleForIndex(actionBar.getThemedContext(), themeId));
		}
	}

	static void setTitleText(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	static void setHomeEnabled(ActionBar actionBar, boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
		actionBar.setDisplayHomeAsUpEnabled(enabled);
	}

	static void addMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.action_bar_sections, menu);
	}

	/**
	 * Home goes back up (the screen closes), a section item opens its section and the about item
	 * shows dialog 0. Other items are not handled.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			activity.finish();
			return true;
		}
		if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		if (item.getGroupId() == R.id.sections) {
			String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
			// The item's order within the sections group serves as its index into
			// activity_classes.
			int index = item.getOrder();
			if ((index >= 0) && (index < classes.length)) {
				Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + classes[index]);
				// CLEAR_TOP removes the screens above an instance of that section already in the
				// task, so repeated section taps don't pile up copies.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}
}
