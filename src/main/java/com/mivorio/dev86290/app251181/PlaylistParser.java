/*
 * The contract for parsers that turn raw playlist bytes, together with source URL, title, charset,
 * type and base URL, into a ParseResult.
 */
package com.mivorio.dev86290.app251181;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistParser {
    ParseResult parse(ByteArrayInputStream input, String url, String title, String charset, PlaylistType playlistType, String baseUrl);

    List getTracks();

    boolean isValid();

    void reset();
}
