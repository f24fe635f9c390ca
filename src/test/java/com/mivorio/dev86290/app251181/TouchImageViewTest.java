/*
 * Tests TouchImageView's gestures by dispatching synthetic MotionEvents and reading its image
 * matrix. A 40 by 160 bitmap is fitted to the view's height and centred across. It is then tapped,
 * pinched to about twice its size, dragged both ways and tapped again. The helpers share time,
 * which each event moves on by 20 ms, so events arrive in order.
 */
package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
	private TouchImageView view;
	private long time;

	private float[] matrix() {
		// Row-major values: [0] and [4] are the x and y scales, and [2] and [5] are the x and y
		// translations.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	private void touch(int action, float x, float y) {
		// Arguments are evaluated left to right, so the down time is the previous event's time and
		// the event time is 20 ms later; time keeps the later value.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, action, x, y, 0));
	}

	/** Two fingers on the view's diagonal, each a share of the way from its centre to a corner. */
	private void fingers(int action, float share) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The first pointer keeps id 0 so that it carries on the single touch that is already
		// down.
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		at[0].x = cx - cx * share;
		at[0].y = cy - cy * share;
		at[1].x = cx + cx * share;
		at[1].y = cy + cy * share;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** One finger from the centre, straight up (negative) or down, in 20 px steps. */
	private void drag(int distance) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Moves in 20 px steps and may overshoot: a distance of -50 moves to -20, -40 and -60,
		// then lifts at -50.
		for (int moved = 0; Math.abs(moved) < Math.abs(distance); ) {
			moved += Integer.signum(distance) * 20;
			touch(MotionEvent.ACTION_MOVE, x, y + moved);
		}
		touch(MotionEvent.ACTION_UP, x, y + distance);
	}

	@Test
	public void aTapKeepsTheFittedImageAPinchZoomsAboutTheFingersAndADragStopsAtTheEdgesAndATapThenKeepsItOnTheView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new TouchImageView(activity, null);
		view.setImageBitmap(Bitmap.createBitmap(40, 160, Bitmap.Config.ARGB_8888));
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
		float[] rest = matrix();
		// The bitmap is four times taller than it is wide, so on any view less than four times as
		// tall as it is wide, the height sets the fit.
		float fit = view.getHeight() / 160f;
		assertEquals(fit, rest[0], 0.001f);
		assertEquals((view.getWidth() - 40 * fit) / 2, rest[2], 0.01f);

		time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		assertArrayEquals(rest, matrix(), 0.01f);

		// The fingers go down, start the gesture half way to the corners, and spread to them: twice as far apart.
		touch(MotionEvent.ACTION_DOWN, view.getWidth() * 0.3f, view.getHeight() * 0.3f);
		// 1 << 8 puts pointer index 1 into the action's pointer-index bits, marking the second
		// finger as the one going down.
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0.4f);
		// Shares 0.5 to 1.0 double the distance between the fingers, which should double the
		// scale.
		for (int tenths = 5; tenths <= 10; tenths++) {
			fingers(MotionEvent.ACTION_MOVE, tenths / 10f);
		}
		touch(MotionEvent.ACTION_UP, 0, 0);
		float[] zoomed = matrix();
		assertEquals(2 * fit, zoomed[0], 0.05f);
		assertEquals(zoomed[0], zoomed[4], 0.001f);
		// Still narrower than the view, it stays centred across, and grows about the fingers' focus.
		assertEquals((view.getWidth() - 40 * zoomed[0]) / 2, zoomed[2], 1f);
		// A height-filling image grown to twice its size about the centre has its top half a view
		// height above the view: (h - 2h) / 2 = -h/2.
		assertEquals(-view.getHeight() / 2f, zoomed[5], 1f);

		// Pulled up, it pans until its bottom edge meets the view's; pulled down, until its top edge does.
		drag(-400);
		float top = matrix()[5];
		assertTrue(top < zoomed[5] - 100);
		assertTrue(top + 160 * zoomed[4] >= view.getHeight());
		drag(1000);
		top = matrix()[5];
		// Clamped at the top edge to within one 20 px drag step.
		assertTrue(top <= 0 && top > -20);
		assertEquals(zoomed[2], matrix()[2], 0.01f);

		// A tap on the zoomed image keeps it across on the view and still covering it from top to bottom.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		float[] tapped = matrix();
		assertTrue(tapped[2] >= 0 && tapped[2] + 40 * tapped[0] <= view.getWidth() + 0.5f);
		assertTrue(tapped[5] <= 0 && tapped[5] + 160 * tapped[4] >= view.getHeight());
	}
}
