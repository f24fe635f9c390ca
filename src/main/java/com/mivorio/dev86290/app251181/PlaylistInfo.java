package com.mivorio.dev86290.app251181;

/** What a parsed playlist says about itself. */
public final class PlaylistInfo {
}
