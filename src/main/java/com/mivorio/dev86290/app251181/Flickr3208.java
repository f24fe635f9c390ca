/*
 * Shows an RSS photo feed as a four-column grid by filling the hooks RSSActivityBase calls for the
 * feed URL, adapter, item layout and detail screen. Photos load through one Volley ImageLoader per
 * activity, which is handed to PhotoFeedAdapter. layoutDone starts false in onCreate, where a
 * GridLayoutListener holding the activity is registered for layout passes. The adapter is only
 * attached once layoutDone is true. Taps open an item and long presses go to onItemLongPressed.
 */
package com.mivorio.dev86290.app251181;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3208 extends RSSActivityBase implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener  {
	private final int columnCount = 4;
	/**
	 * These flags reach the detail screen as extras through addPhotoExtras.
	 */
	private final boolean allowWallpaper = true;
	private final boolean allowDownload = true;
	private final boolean showPhotoText = true;

	private GridView gridView = null;

	
	/**
	 * Reset in onCreate; while it is false, applyAdapter only stores the adapter without attaching
	 * it.
	 */
	boolean layoutDone = false;
	private boolean ready = true;
	private boolean showEmpty = false;
	FeedAdapter adapter = null;
	/**
	 * False selects photo_feed_entry; true selects the text variant.
	 */
	private boolean useTextLayout = false;
	private int pageIndex = 0;
	private int pageSize = 0;
	
	@Override
	protected final DisplayMode getDisplayMode() {
		return DisplayMode.SHOW_RSS_CONTENT;
	}

	int numColumns = 0;
	int cellSize = 0;
	private ImageLoader imageLoader = null;
	
	@Override
	protected final FeedAdapter createAdapter(Cursor cursor) {
		// Created once and reused for every later adapter, so the activity keeps a single request
		// queue.
		if (imageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(this);
			imageLoader = new ImageLoader(queue, ImageCacheFactory.create());
		}
		PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getItemLayout());
		// The setter is static, so all PhotoFeedAdapter instances use the loader most recently
		// set.
		PhotoFeedAdapter.setImageLoader(imageLoader);
		return adapter;
	}
	
	@Override
	protected final void addPhotoExtras(Intent intent) {
		if (intent == null) return;
		intent.putExtra("PHOTO_WALLPAPER", this.allowWallpaper);
		intent.putExtra("PHOTO_DOWNLOAD", this.allowDownload);
		intent.putExtra("PHOTO_TEXT", this.showPhotoText);
	}

	@Override
	protected final void applyAdapter(FeedAdapter adapter) {
		this.adapter = adapter;
        // The adapter is only attached once the grid has been laid out
        if (gridView != null && layoutDone) {
        	gridView.setAdapter(adapter);
   	    }
	}
	
	@Override
	protected final boolean supportsRefresh() {
		return true;
	}

	@Override
	protected final boolean hasEmptyView() {
		// showEmpty is never changed in this class, so no empty view is offered.
		return showEmpty;
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Flickr3208_rss_feed_url);
	}

	@Override
	protected final int getItemLayout() {
		return useTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}

	@Override
	protected final ListView getListView() {
		// The feed is shown in a GridView, so no ListView is returned.
		return null;
	}
	
	@Override
	protected final String getFeedTitle() {
		return "RSS Photo Feed";
	}

	/**
	 * No work is needed before or after a feed load.
	 */
	@Override
	protected final void onPrepareLoad() {
	}

	@Override
	protected final void onPostLoad() {
	}

	@Override
	protected final Class getDetailClass() {
		return RSSPhotoContentActivity.class;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view and grid listeners are set before super.onCreate, so the grid is ready
		// when the base class sets itself up.
		setContentView(R.layout.photo_feed_grid);
		
		layoutDone = false;
		gridView = (GridView) findViewById(R.id.gridview);
		
        if (gridView != null) {
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
            gridView.setNumColumns(columnCount);
        	// The listener receives the activity and sees every global layout pass of the grid.
        	gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
        }

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowID) {
      openItem(position);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long rowID) {
        onItemLongPressed(position);
        // Returning true consumes the long press, so no click follows it.
        return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}
	
	
	
	
}
