/*
 * Static formatters that use Locale.US, so the decimal point and digits stay the same whatever the
 * device's locale.
 */
package com.mivorio.dev86290.app251181;

import java.util.Locale;

/** Times as "m:ss" or "h:mm:ss", and byte counts as "1.5 MB". */
public final class TimeFormat {
	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	private TimeFormat() {
	}

	public static String formatSeconds(int seconds) {
		// Negative values print as "0:00" rather than with minus signs.
		if (seconds < 0) {
			seconds = 0;
		}
		// E.g. 3725 gives h=1, m=2, s=5 and prints "1:02:05"; 125 gives h=0 and prints "2:05".
		int h = seconds / 3600;
		int m = seconds / 60 % 60;
		int s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
	}

	public static String formatMillis(int millis) {
		// Integer division drops the partial second, e.g. 1999 ms shows as "0:01".
		return formatSeconds(millis / 1000);
	}

	/** A seek-bar position, which is in milliseconds. */
	public static String formatTime(int millis) {
		return formatMillis(millis);
	}

	/** Bytes to kilobytes, so that counts of up to 2 TB fit an int. */
	public static int scaleBytes(long bytes) {
		// Truncates, e.g. 1536 bytes gives 1.
		return (int) (bytes / 1024);
	}

	/** The count in its largest unit below 1024, through a format taking the value and the unit. */
	public static String formatBytes(long bytes, String format) {
		int unit = unitOf(bytes);
		// E.g. 1572864 bytes: unit 2, value 1572864/1024² = 1.5, unit text "MB".
		return String.format(Locale.US, format, bytes / Math.pow(1024, unit), UNITS[unit]);
	}

	/** Progress and total in the total's unit, through a format taking both values and the unit. */
	public static String formatProgress(long bytes, long total, String format) {
		// Both numbers use the total's unit, e.g. 524288 of 2097152 bytes give 0.5 and 2.0 in MB.
		int unit = unitOf(total);
		double scale = Math.pow(1024, unit);
		return String.format(Locale.US, format, bytes / scale, total / scale, UNITS[unit]);
	}

	private static int unitOf(long bytes) {
		int unit = 0;
		// Stops at GB, so larger counts are shown as many GB.
		while (bytes >= 1024 && unit < UNITS.length - 1) {
			bytes /= 1024;
			unit++;
		}
		return unit;
	}
}
