/*
 * Fixed-size circular character buffer: append overwrites the oldest character once full, and
 * endsWith and toString read the kept characters oldest first.
 */
package com.mivorio.dev86290.app251181;

/** Keeps the last capacity characters appended to it. */
public final class CharRingBuffer {
	private final char[] chars;
	private int start;
	private int length;

	public CharRingBuffer(int capacity) {
		chars = new char[capacity];
	}

	public final void append(char c) {
		if (length < chars.length) {
			chars[(start + length++) % chars.length] = c;
		} else {
			// Full: the oldest slot takes the new character and start moves on; with capacity 3,
			// appending a, b, c, d leaves d, b, c with start 1, read as bcd.
			chars[start] = c;
			start = (start + 1) % chars.length;
		}
	}

	public final boolean endsWith(String suffix) {
		int n = suffix.length();
		if (n > length) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (chars[(start + length - n + i) % chars.length] != suffix.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(chars[(start + i) % chars.length]);
		}
		return builder.toString();
	}
}
