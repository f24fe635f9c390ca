/*
 * Tries a fixed list of date patterns in turn and returns the first that parses, or null.
 */
package com.mivorio.dev86290.app251181;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Reads the dates that feeds and tags give: RFC 822 (RSS pubDate), ISO 8601, or a plain year. */
public final class DateParser {
	/**
	 * parse may stop before the end of the text, so the fuller patterns come before yyyy-MM-dd and
	 * yyyy, which would also match their leading part.
	 */
	private static final String[] FORMATS = {
		"EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm:ss Z",
		"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd", "yyyy"
	};

	private DateParser() {
	}

	/** Null when the text is in none of the formats. */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		for (String format : FORMATS) {
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			// A quoted Z is only a literal letter, so the zone it stands for is set here as UTC.
			if (format.endsWith("'Z'")) {
				parser.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			}
			try {
				return parser.parse(text.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}
}
