/*
 * Holds an unmodifiable list of two PLS content types, so callers can test membership but cannot
 * add entries.
 */
package com.mivorio.dev86290.app251181;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The content types a server gives a PLS playlist file. */
final class PlsPlaylist {
	static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("audio/x-scpls", "audio/scpls"));
}
