/*
 * Base list adapter for feed cursors: subclasses bind the cells, and this class sizes each new
 * cell once a size has been set.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ResourceCursorAdapter;

/**
 * Adapter over the feed's items (columns COLUMNS) whose cells take the size set by setItemSize.
 */
public abstract class FeedAdapter extends ResourceCursorAdapter {
	/**
	 * PhotoFeedAdapter reads columns by index, so this order matters: title is 1, image is 4.
	 */
	public static final String[] COLUMNS = { "_id", "title", "link", "description", "image" };

	private int itemWidth = 0;
	private int itemHeight = 0;

	protected FeedAdapter(Context context, Cursor cursor, int layout) {
		super(context, layout, cursor, 0);
	}

	/**
	 * Applies only to cells created afterwards; cells already made keep their size.
	 */
	public final void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// Until a size is set, the cell keeps the size of its layout.
		if (itemWidth > 0) {
			view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		}
		return view;
	}
}
