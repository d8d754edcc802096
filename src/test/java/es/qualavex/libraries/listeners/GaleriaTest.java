/*
 * Robolectric tests of AtlGaleriaGestureListener and AtlGaleriaGestureListenerNew. Each one builds
 * one page per photo in a ViewFlipper and is driven by synthetic MotionEvents sent to the flipper.
 * The photos are one-colour PNGs of chosen sizes. centred() computes the matrix a photo should
 * have once it is fitted to the default display, and assertShown compares that with the image
 * matrix of the current page. The first test covers fling swipes with wrap-around, damped pinch
 * zoom and a toast on tap. The second covers drag swipes, spring-back, a tap callback to the
 * caller and a zoom damping that depends on density.
 */
package es.qualavex.libraries.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import es.qualavex.libraries.Fixtures;
import es.qualavex.libraries.R;
import es.qualavex.libraries.utils.AtlImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Both photo gallery listeners on a ViewFlipper: loading, centring, swipes, pinches and taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaleriaTest {

	private Activity activity;
	private ViewFlipper flipper;
	private final List<AtlImageItem> fotos = new ArrayList<AtlImageItem>();
	/**
	 * The size of the default display, which is the frame the listeners fit photos into.
	 */
	private int width, height;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		flipper = new ViewFlipper(activity);
		Display display = activity.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

	/**
	 * sizes holds pairs of width and height; there are at most three photos, since colors has
	 * three entries.
	 */
	private void photos(int... sizes) {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < sizes.length; i += 2) {
			fotos.add(new AtlImageItem(Fixtures.png(sizes[i], sizes[i + 1], colors[i / 2])));
		}
	}

	private void show(View.OnTouchListener listener) {
		flipper.setOnTouchListener(listener);
		activity.setContentView(flipper);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private float[] shown() {
		float[] values = new float[9];
		((ImageView) flipper.getCurrentView().findViewById(R.id.imageViewZoom)).getImageMatrix().getValues(values);
		return values;
	}

	/** Scale and translation of a photo fitted to the screen and centred on the other axis. */
	private float[] centred(int photoWidth, int photoHeight) {
		// A photo wider than the screen's aspect fits the width and is centred vertically;
		// otherwise it fits the height and is centred horizontally. For example, on a 480x800
		// screen a 200x100 photo gets factor 2.4 and a y offset of round((800 - 240) / 2) = 280.
		if (photoWidth / (double) photoHeight > width / (double) height) {
			float factor = width / (float) photoWidth;
			return new float[] { factor, 0, Math.round((height - photoHeight * factor) / 2) };
		}
		float factor = height / (float) photoHeight;
		return new float[] { factor, Math.round((width - photoWidth * factor) / 2), 0 };
	}

	private void assertShown(int child, int photoWidth, int photoHeight) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(child, flipper.getDisplayedChild());
		float[] values = shown();
		float[] expected = centred(photoWidth, photoHeight);
		// The scale is checked tightly, while the translations get half a pixel for rounding.
		assertEquals(expected[0], values[Matrix.MSCALE_X], 0.001);
		assertEquals(expected[1], values[Matrix.MTRANS_X], 0.5);
		assertEquals(expected[2], values[Matrix.MTRANS_Y], 0.5);
	}

	private void touch(int action, float... xy) {
		// xy holds an x and a y for each pointer, so the pointer count is half its length.
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The event is sent through the flipper, so its touch listener gets it the way it would
		// get a real touch.
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void pinch(float from, float to) {
		float x = width / 2f, y = height / 2f;
		touch(MotionEvent.ACTION_DOWN, x - from / 2, y);
		// Pointer index 1 is encoded into the action bits, so the second finger goes down at the
		// index that matches its coordinates.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - from / 2, y, x + from / 2, y);
		touch(MotionEvent.ACTION_MOVE, x - to / 2, y, x + to / 2, y);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - to / 2, y, x + to / 2, y);
		touch(MotionEvent.ACTION_UP, x - to / 2, y);
	}

	/**
	 * The drag stays at y 100 and makes two moves, so the listener sees an intermediate position.
	 */
	private void drag(float fromX, float toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, 100);
		touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100);
		touch(MotionEvent.ACTION_MOVE, toX, 100);
		touch(MotionEvent.ACTION_UP, toX, 100);
	}

	/** One frame of the view's running animation, as drawing the view applies it. */
	private static void frame(View view, long time) {
		// Asking the animation for a transformation at a given time moves it forward as a draw
		// would, with no real frame clock.
		if (view.getAnimation() != null) view.getAnimation().getTransformation(time, new Transformation());
	}

	@Test
	public void firstListenerSwipesWrapsZoomsAndTaps() {
		photos(200, 100, 100, 200, 300, 300);
		AtlGaleriaGestureListener listener = new AtlGaleriaGestureListener(fotos, flipper, activity);
		// The constructor adds one flipper child per photo.
		assertEquals(3, flipper.getChildCount());
		show(listener);
		assertShown(0, 200, 100);

		// The first touch keeps the photo as the constructor centred it.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A move of 3 px still counts as a tap, which this listener answers with a toast.
		touch(MotionEvent.ACTION_UP, 103, 102);
		assertEquals("clic!", ShadowToast.getTextOfLatestToast());
		assertShown(0, 200, 100);

		touch(MotionEvent.ACTION_DOWN, 450, 100);
		// A leftward move of 430 px shows the next photo.
		touch(MotionEvent.ACTION_UP, 20, 100);
		assertShown(1, 100, 200);
		// Two rightward swipes go from page 1 back to 0 and then wrap to the last page.
		touch(MotionEvent.ACTION_DOWN, 20, 100);
		touch(MotionEvent.ACTION_UP, 450, 100);
		touch(MotionEvent.ACTION_DOWN, 20, 100);
		touch(MotionEvent.ACTION_UP, 450, 100);
		assertShown(2, 300, 300);
		// A leftward swipe from the last page wraps forward to the first one.
		touch(MotionEvent.ACTION_DOWN, 450, 100);
		touch(MotionEvent.ACTION_UP, 20, 100);
		assertShown(0, 200, 100);

		float fit = centred(200, 100)[0];
		// Zoom-in is damped to half: fingers three times apart give twice the scale.
		pinch(100, 300);
		assertEquals(2 * fit, shown()[Matrix.MSCALE_X], 0.001);
		// The scale is expected to stop at 4 however far the fingers spread.
		pinch(50, 500);
		assertEquals(4, shown()[Matrix.MSCALE_X], 0.001);
		// Smaller than the screen on both axes is refused: the scale stays.
		pinch(400, 20);
		assertEquals(4, shown()[Matrix.MSCALE_X], 0.001);

		// changeOrientation refits the current photo to the screen and undoes the zoom.
		listener.changeOrientation(0);
		assertShown(0, 200, 100);
		// -1 is expected to select the last page, wrapping as the swipes do.
		listener.setDisplayedChild(flipper, -1);
		assertShown(2, 300, 300);
		listener.setDisplayedChild(flipper, 1);
		assertShown(1, 100, 200);
	}

	@Test
	public void secondListenerSwipesByDraggingAndCallsTheCallerOnTap() {
		// Photos as wide as the screen once fitted, so that a drag moves them.
		photos(200, 100, 160, 80, 320, 100);
		AtlGaleriaGestureListenerNew listener = new AtlGaleriaGestureListenerNew(fotos, flipper, activity);
		List<AtlGaleriaGestureListenerNew> taps = new ArrayList<AtlGaleriaGestureListenerNew>();
		// taps::add records each listener that the click callback receives.
		listener.setAtlGaleriaGestureListenerOnClick(taps::add);
		show(listener);
		assertShown(0, 200, 100);

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A move of 4 and 3 px still counts as a tap, and the callback receives the listener
		// itself.
		touch(MotionEvent.ACTION_UP, 104, 97);
		assertEquals(1, taps.size());
		assertSame(listener, taps.get(0));

		// A 200 px drag to the left moves on to the next photo.
		drag(250, 50);
		assertShown(1, 160, 80);
		// Two rightward drags go from page 1 to 0 and then wrap to the last page.
		drag(50, 250);
		drag(50, 250);
		assertShown(2, 320, 100);
		// A short drag springs back, and a touch stops the spring-back: its frames leave the new drag alone.
		drag(100, 150);
		assertEquals(2, flipper.getDisplayedChild());
		View photo = flipper.getCurrentView().findViewById(R.id.imageViewZoom);
		// The spring-back animation starts at time 1000, so a frame at 1300 would move the photo
		// if it were still running.
		frame(photo, 1000);
		touch(MotionEvent.ACTION_DOWN, 150, 100);
		touch(MotionEvent.ACTION_MOVE, 110, 100);
		// Records the position after the new drag; a spring-back frame that still ran would change
		// it.
		float dragged = shown()[Matrix.MTRANS_X];
		frame(photo, 1300);
		assertEquals(dragged, shown()[Matrix.MTRANS_X], 0.5);
		touch(MotionEvent.ACTION_UP, 110, 100);

		listener.setDisplayedChild(flipper, 0);
		assertShown(0, 200, 100);
		float fit = centred(200, 100)[0];
		// The damping depends on screen density, at 840 over densityDpi, for example 5.25 at 160
		// dpi; fingers three times apart then give the fit times 1 + 2/5.25.
		float damping = 840f / activity.getResources().getDisplayMetrics().densityDpi;
		pinch(100, 300);
		assertEquals(fit * (1 + 2 / damping), shown()[Matrix.MSCALE_X], 0.001);
		// Even a very wide spread is expected to stop at scale 4.
		pinch(10, 5000);
		assertEquals(4, shown()[Matrix.MSCALE_X], 0.001);

		// uploadView is expected to refit the current photo to the screen.
		listener.uploadView();
		assertShown(0, 200, 100);
	}
}
