/*
 * A mutable holder for a playlist parse: a success flag, the track list and playlist info.
 */
package com.mivorio.dev86290.app251181;

import java.util.List;

public final class ParseResult {
    public boolean success;
    public List tracks;
    public PlaylistInfo playlistInfo;
}
