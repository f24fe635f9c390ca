/*
 * Plain record of an item's text fields and tags for its owner, starting as empty strings and an
 * empty list.
 */
package com.mivorio.dev86290.app251181;

import java.util.ArrayList;
import java.util.List;

final class ItemData {
	final ItemOwner owner;
	String title;
	String url;
	String artist;
	String album;
	List tags;
	
	ItemData(ItemOwner owner) {
		this.owner = owner;
		this.title = "";
		this.url = "";
		this.artist = "";
		this.album = "";
		this.tags = new ArrayList();
	}
}
