/*
 * Template for feed screens: subclasses supply the URL, list, adapter, detail class and display
 * rules, and this base does the fetching. onCreate binds an adapter over an empty MatrixCursor and
 * calls loadFeed. loadFeed parses the feed on a new thread into a fresh cursor and posts it
 * through the main-thread handler to showFeed. showFeed swaps the adapter's cursor and keeps the
 * field in step, because openItem and onItemLongPressed read rows by position from that field.
 * Rows follow FeedAdapter.COLUMNS: a running number, three text columns and the enclosure URL.
 */
package com.mivorio.dev86290.app251181;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Screen that fetches the RSS feed at getFeedUrl(), hands its items as a Cursor to createAdapter
 * and shows them through applyAdapter; tapping opens an item in getDetailClass().
 */
public abstract class RSSActivityBase extends SherlockActivity {
	public static final String EXTRA_TITLE = "ITEM_TITLE";
	public static final String EXTRA_DESCRIPTION = "ITEM_DESCRIPTION";
	public static final String EXTRA_IMAGE = "ITEM_IMAGE";

	/**
	 * Created during activity construction on the main thread, so runnables posted from the worker
	 * run on the main thread.
	 */
	private final Handler handler = new Handler();
	private Cursor cursor = null;
	private FeedAdapter adapter = null;

	protected abstract DisplayMode getDisplayMode();
	protected abstract FeedAdapter createAdapter(Cursor cursor);
	protected abstract void addPhotoExtras(Intent intent);
	protected abstract void applyAdapter(FeedAdapter adapter);
	protected abstract boolean supportsRefresh();
	protected abstract boolean hasEmptyView();
	protected abstract String getFeedUrl();
	protected abstract int getItemLayout();
	protected abstract ListView getListView();
	protected abstract String getFeedTitle();
	protected abstract void onPrepareLoad();
	protected abstract void onPostLoad();
	protected abstract Class getDetailClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getFeedTitle());
		ListView listView = getListView();
		if (hasEmptyView() && listView != null) {
			listView.setEmptyView(findViewById(android.R.id.empty));
		}
		// One adapter, applied before the first layout so that it gets the cell size; loads swap
		// its cursor.
		cursor = new MatrixCursor(FeedAdapter.COLUMNS);
		adapter = createAdapter(cursor);
		applyAdapter(adapter);
		loadFeed();
	}

	/** Fetches and parses the feed off the main thread, then shows its items. */
	protected final void loadFeed() {
		onPrepareLoad();
		// Read on the calling thread before the worker starts.
		final String feedUrl = getFeedUrl();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor result = null;
				try {
					result = parseFeed(feedUrl);
				} catch (Exception e) {
					// result stays null: the feed failed
				}
				final Cursor loaded = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						showFeed(loaded);
					}
				});
			}
		}).start();
	}

	private void showFeed(Cursor loaded) {
		// A result arriving while the screen is closing is dropped, so no toast or adapter change
		// follows.
		if (isFinishing()) {
			return;
		}
		if (loaded == null) {
			// The items shown so far stay: none after a failed first load.
			Toast.makeText(this, R.string.photo_feed_failed, Toast.LENGTH_LONG).show();
		} else {
			cursor = loaded;
			adapter.changeCursor(loaded);
		}
		// onPostLoad runs after failures too, so a subclass can end its progress display either
		// way.
		onPostLoad();
	}

	private static Cursor parseFeed(String feedUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
		MatrixCursor items = new MatrixCursor(FeedAdapter.COLUMNS);
		try {
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			String[] item = null;
			// Starts from the current event, START_DOCUMENT, whose null name is never compared
			// because only tag events use it.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if (name.equals("item")) {
						// Column 0 is the item's position in the feed: 0 for the first item, 1 for
						// the next.
						item = new String[] { String.valueOf(items.getCount()), "", "", "", "" };
					} else if (item != null && name.equals("enclosure")) {
						// An enclosure without a url attribute stores null in column 4.
						item[4] = parser.getAttributeValue(null, "url");
					} else if (item != null) {
						int column = indexOf(name);
						// Only columns 1 to 3 take text. An unknown name (-1), column 0 and column
						// 4 are skipped, so the number and the enclosure are not overwritten.
						if (column > 0 && column < 4) {
							item[column] = parser.nextText().trim();
						}
					}
				} else if (event == XmlPullParser.END_TAG && name.equals("item")) {
					// An item's row is added once its end tag is reached, with whatever columns
					// its children filled.
					items.addRow(item);
					item = null;
				}
			}
		} finally {
			connection.disconnect();
		}
		return items;
	}

	private static int indexOf(String column) {
		for (int i = 0; i < FeedAdapter.COLUMNS.length; i++) {
			if (FeedAdapter.COLUMNS[i].equals(column)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * False when no cursor exists or the position is outside its rows, so callers do nothing.
	 */
	private boolean moveTo(int position) {
		return cursor != null && cursor.moveToPosition(position);
	}

	/** Opens the item at position in the detail screen. */
	protected final void openItem(int position) {
		// Detail screens open only in SHOW_RSS_CONTENT mode.
		if (!moveTo(position) || getDisplayMode() != DisplayMode.SHOW_RSS_CONTENT) {
			return;
		}
		Intent intent = new Intent(this, getDetailClass());
		intent.putExtra(EXTRA_TITLE, cursor.getString(1));
		intent.putExtra(EXTRA_DESCRIPTION, cursor.getString(3));
		intent.putExtra(EXTRA_IMAGE, cursor.getString(4));
		addPhotoExtras(intent);
		startActivity(intent);
	}

	/** Offers to share the item's title and link. */
	protected final void onItemLongPressed(int position) {
		if (!moveTo(position)) {
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, cursor.getString(1));
		// The share text is column 1, a space, then column 2.
		share.putExtra(Intent.EXTRA_TEXT, cursor.getString(1) + " " + cursor.getString(2));
		startActivity(Intent.createChooser(share, getString(R.string.photo_share)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh is handled only when the subclass supports it; otherwise the item goes to the
		// superclass.
		if (item.getItemId() == R.id.refresh && supportsRefresh()) {
			loadFeed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes whichever cursor the field holds at the end.
		if (cursor != null) {
			cursor.close();
		}
	}
}
