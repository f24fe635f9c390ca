/*
 * The single option for how a tapped RSS item is shown.
 */
package com.mivorio.dev86290.app251181;

/**
 * How an RSS screen shows a tapped item: SHOW_RSS_CONTENT opens it in the screen's detail class.
 */
public enum DisplayMode {
	SHOW_RSS_CONTENT
}
