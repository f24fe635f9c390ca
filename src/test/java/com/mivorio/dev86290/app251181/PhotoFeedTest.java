/*
 * Tests the photo feed screen and the photo screen against the local feed server under
 * Robolectric. Each test builds an activity through its lifecycle, then polls with waitFor, which
 * sleeps and advances the main looper's clock together so that downloads on background threads can
 * post their results. Touch input is built from raw MotionEvents sent to the views, and options
 * menus are built and selected by hand because no window shows them. The server is started before
 * each test; the failure test stops it and starts it again in finally, so later tests still find
 * it.
 */
package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
	@Before
	public void startServer() throws Exception {
		stubs.FeedServer.start();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 20 ms, about 4 s, with the looper clock advanced by the same amount
		// each round.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Flickr3208 openFeed() throws InterruptedException {
		Flickr3208 feed = Robolectric.buildActivity(Flickr3208.class).setup().get();
		GridView grid = (GridView) feed.findViewById(R.id.gridview);
		// Waits until the adapter is set and the grid has laid out a child, since the tests read
		// child views right away.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return feed;
	}

	/** Builds the screen's options menu as the platform does and selects the item id. */
	private static RoboMenu select(android.app.Activity screen, int id) {
		RoboMenu menu = new RoboMenu(screen);
		// The screen inflates its own menu into the RoboMenu; the menu is returned so callers can
		// check item state after the selection.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		return menu;
	}

	/** Two fingers spread diagonally around the view's centre, from 100 to 300 px apart on each axis. */
	private static void pinchOut(View view) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 50, cy - 50, 0));
		for (int i = 0; i <= 10; i++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = cx - 50 - i * 10;
			at[0].y = cy - 50 - i * 10;
			at[1].x = cx + 50 + i * 10;
			at[1].y = cy + 50 + i * 10;
			// Step 0 adds the second finger with ACTION_POINTER_DOWN and pointer index 1 in the
			// bits from 8; each later move widens the gap by 20 px per axis, so at i = 10 the
			// fingers are at the centre minus and plus 150 px.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << 8) : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + i * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// One ACTION_UP ends the gesture, with no separate pointer-up for the second finger.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, cx + 150, cy + 150, 0));
	}

	/**
	 * A down and an up 10 ms apart at the view's centre; two taps 100 ms apart form a double tap.
	 */
	private static void tap(View view, long at) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	@Config(qualifiers = "land")
	public void gridShowsFeedInComputedColumnsAndRefreshes() throws Exception {
		Flickr3208 feed = openFeed();
		GridView grid = (GridView) feed.findViewById(R.id.gridview);
		// The local feed holds six photos.
		assertEquals(6, grid.getAdapter().getCount());
		// 470x320 px: cells capped by a quarter of the height give 6 columns, not the initial 4.
		assertEquals(6, grid.getNumColumns());
		ImageView thumbnail = (ImageView) grid.getChildAt(0);
		waitFor(() -> thumbnail.getDrawable() != null);

		// The old cursor is kept so the wait below ends only when the refresh has swapped in a new
		// one.
		Cursor before = feed.adapter.getCursor();
		select(feed, R.id.refresh);
		waitFor(() -> feed.adapter.getCursor() != before);
		assertEquals(6, grid.getAdapter().getCount());
		// The cells keep the size that GridLayoutListener worked out: 470 / 6 = 78 px square.
		assertEquals(78, grid.getChildAt(0).getLayoutParams().height);

		// Calls the long-click listener directly; the share goes out as a chooser wrapping an
		// intent whose text holds the photo's URL.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Intent chooser = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("photos/photo1.png"));
	}

	@Test
	public void failingFeedShowsEmptyGrid() throws Exception {
		// Stopped before the activity starts, so its first load fails.
		stubs.FeedServer.stop();
		try {
			Flickr3208 feed = Robolectric.buildActivity(Flickr3208.class).setup().get();
			GridView grid = (GridView) feed.findViewById(R.id.gridview);
			waitFor(() -> feed.getString(R.string.photo_feed_failed).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, grid.getAdapter().getCount());
		} finally {
			stubs.FeedServer.start();
		}
	}

	@Test
	public void tappedPhotoZoomsShowsTextAndDownloads() throws Exception {
		Flickr3208 feed = openFeed();
		GridView grid = (GridView) feed.findViewById(R.id.gridview);
		// Position 1 opens the second photo, photo2.png, which the download below saves.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());

		RSSPhotoContentActivity photo = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
		ImageViewTouch image = (ImageViewTouch) photo.findViewById(R.id.photo_image);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(64, image.bitmap.bitmap.getWidth());
		assertEquals("Green field", ((TextView) photo.findViewById(R.id.photo_title)).getText().toString());
		assertTrue(((TextView) photo.findViewById(R.id.photo_text)).getText().toString().contains("green field"));

		// Double taps step the zoom 1 -> 2 -> 3 (max) and back to 1.
		for (float expected : new float[] { 2f, 3f, 1f }) {
			// Each round is a new double tap, and idle(500) lets the posted zoom work finish
			// before the scale is read.
			long t = SystemClock.uptimeMillis();
			tap(image, t);
			tap(image, t + 100);
			idle(500);
			assertEquals(expected, image.getScale(), 0.01f);
		}

		// A pinch zooms in.
		pinchOut(image);
		assertTrue(image.getScale() > 1.2f);

		View panel = photo.findViewById(R.id.photo_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// A single tap switches the text panel; 1000 ms of looper time lets the change finish
		// before the check.
		tap(image, SystemClock.uptimeMillis());
		idle(1000);
		assertEquals(View.GONE, panel.getVisibility());
		tap(image, SystemClock.uptimeMillis());
		idle(1000);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// Selecting download starts the save; the returned menu shows the wallpaper item as
		// visible.
		assertTrue(select(photo, R.id.download).findItem(R.id.wallpaper).isVisible());
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo2.png");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to"));
		// The saved file must equal the served file byte for byte, so it is not a re-encoded
		// bitmap.
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/photos/photo2.png").toPath()), Files.readAllBytes(saved.toPath()));

		select(photo, R.id.wallpaper);
		// The very bitmap the view shows must reach the wallpaper, as kept by DeviceWallpaper.
		assertSame(image.bitmap.bitmap, DeviceWallpaper.bitmap);
		assertEquals(photo.getString(R.string.photo_wallpaper_set), ShadowToast.getTextOfLatestToast());
	}
}
