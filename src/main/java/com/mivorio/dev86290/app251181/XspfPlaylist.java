/*
 * The list is read-only: adding to it throws UnsupportedOperationException, so callers must copy
 * it before changing it.
 */
package com.mivorio.dev86290.app251181;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The content types a server gives a XSPF playlist file. */
final class XspfPlaylist {
	static final List<String> contentTypes = Collections.unmodifiableList(Arrays.asList("application/xspf+xml"));
}
