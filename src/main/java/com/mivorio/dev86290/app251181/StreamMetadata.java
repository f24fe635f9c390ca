/*
 * Title and station name found for a stream; both default to empty strings when nothing is found.
 */
package com.mivorio.dev86290.app251181;

final class StreamMetadata {
	String title = "";
	String name = "";
}
