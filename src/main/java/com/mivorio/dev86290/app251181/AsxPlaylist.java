/*
 * Holds the fixed, read-only list of MIME types that mark a response as an ASX playlist.
 */
package com.mivorio.dev86290.app251181;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The content types a server gives an ASX playlist file. */
final class AsxPlaylist {
	static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("video/x-ms-asf", "audio/x-ms-wax", "video/x-ms-wvx"));
}
