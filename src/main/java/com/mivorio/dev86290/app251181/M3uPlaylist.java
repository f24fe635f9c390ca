package com.mivorio.dev86290.app251181;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The content types a server gives an M3U playlist file. */
final class M3uPlaylist {
	static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl"));
}
