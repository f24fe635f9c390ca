/*
 * Builds the about dialog and, each time it is shown, rewrites its message with the app name and
 * the installed version read from the package manager.
 */
package com.mivorio.dev86290.app251181;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The about dialog (dialog 0 of the screens).
 */
final class DialogFactory {

	private DialogFactory() {
	}

	static Dialog createAboutDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.about)
			.setMessage(R.string.app_name)
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}

	// Fills in the app's name and installed version each time the dialog is shown.
	static void prepareAboutDialog(Dialog dialog) {
		// The dialog must be the AlertDialog built by createAboutDialog, since the message is set
		// through a cast to it.
		Context context = dialog.getContext();
		// Stays empty if the package cannot be found, so the message still shows, with a blank
		// version.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((AlertDialog) dialog).setMessage(context.getString(R.string.about_message, context.getString(R.string.app_name), version));
	}
}
