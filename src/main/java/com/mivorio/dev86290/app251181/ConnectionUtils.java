/*
 * Matches a connection's declared content type against a list of MIME types.
 */
package com.mivorio.dev86290.app251181;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

public final class ConnectionUtils {
	/** True when the connection's content type, without parameters, is one of the given types. */
	public static boolean hasContentType(URLConnection connection, List contentTypes) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		int semicolon = type.indexOf(';');
		// For example text/html; charset=UTF-8 becomes text/html; the list must hold lowercase
		// types, since contains compares exactly.
		type = (semicolon >= 0 ? type.substring(0, semicolon) : type).trim().toLowerCase(Locale.US);
		return contentTypes.contains(type);
	}
}
