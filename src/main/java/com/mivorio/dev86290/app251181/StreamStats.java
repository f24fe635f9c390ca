/*
 * Immutable holder of six counts kept in the fixed order of the status line, plus the song title.
 * parse builds one from a line, and the shared EMPTY holds six zero counts.
 */
package com.mivorio.dev86290.app251181;

/**
 * A SHOUTcast-style status line (7.html): current listeners, status, peak listeners, max
 * listeners, unique listeners, bitrate and song title. empty() is the shared "no stats" value.
 */
public final class StreamStats {
	private static final StreamStats EMPTY = new StreamStats(new int[6], "");

	/**
	 * Index order follows the status line: 0 current, 1 status, 2 peak, 3 max, 4 unique, 5
	 * bitrate.
	 */
	private final int[] numbers;
	private final String songTitle;

	StreamStats(int[] numbers, String songTitle) {
		this.numbers = numbers;
		this.songTitle = songTitle;
	}

	public static StreamStats empty() {
		return EMPTY;
	}

	/** Parses "12,1,20,100,9,128,Artist - Song"; the title may hold commas. Null if malformed. */
	static StreamStats parse(String line) {
		// The split limit of 7 leaves later commas in the title, e.g. "12,1,20,100,9,128,A, B"
		// gives the title "A, B"; trim drops the line's surrounding whitespace first.
		String[] fields = line.trim().split(",", 7);
		// Fewer than seven fields means the line lacks a title or a count.
		if (fields.length < 7) {
			return null;
		}
		int[] numbers = new int[6];
		try {
			for (int i = 0; i < 6; i++) {
				// Each count is trimmed first, so " 12" parses; any count that is not an integer
				// makes the whole line null.
				numbers[i] = Integer.parseInt(fields[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new StreamStats(numbers, fields[6]);
	}

	public final int getCurrentListeners() {
		return numbers[0];
	}

	public final int getStatus() {
		return numbers[1];
	}

	public final int getPeakListeners() {
		return numbers[2];
	}

	public final int getMaxListeners() {
		return numbers[3];
	}

	public final int getUniqueListeners() {
		return numbers[4];
	}

	public final int getBitrate() {
		return numbers[5];
	}

	public final String getSongTitle() {
		return songTitle;
	}
}
