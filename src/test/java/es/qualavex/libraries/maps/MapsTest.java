/*
 * Drives AtlMapManager and AtlMapView inside a Robolectric activity and checks what a user would
 * meet: the overlays each addOverlay call makes, taps that hit only at exact microdegree points,
 * balloons that appear as child views of the map, and the intent a tapped item starts. The helpers
 * do the map's work by hand: draw renders the view onto a small bitmap, and tap hands one GeoPoint
 * to every overlay's onTap. setUp gives each test a fresh activity and map, laid out before
 * anything reads the map's size.
 */
package es.qualavex.libraries.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import es.qualavex.libraries.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The library's map classes on an AtlMapView in an Activity, the Maps stand-in doing the map's part. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	private Activity activity;
	private AtlMapView map;
	/**
	 * Passed only to the overlays that should start an activity; overlays given null start
	 * nothing, so comparing the next started intent with this one shows which item acted.
	 */
	private final Intent detalle = new Intent("ifa.simed.com.DETALLE");

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		map = new AtlMapView(activity, null);
		activity.setContentView(map);
		// Runs the work that setContentView posted on the main looper, so the map is laid out and
		// has a width and height before holds reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void draw() {
		// Tests draw after each camera change, and the listeners' calls have arrived by the time
		// they check; the pixels themselves are never checked.
		map.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
	}

	private static AtlMapPoint point(double lat, double lon, String titulo, String info) {
		AtlMapPoint point = new AtlMapPoint(lat, lon);
		point.setTitulo(titulo);
		point.setInfo(info);
		return point;
	}

	private static List<AtlMapPoint> points(AtlMapPoint... points) {
		// Copied into an ArrayList because List.of gives an unmodifiable list, and the manager
		// gets a plain mutable one.
		return new ArrayList<AtlMapPoint>(List.of(points));
	}

	private BitmapDrawable marker() {
		return new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888));
	}

	/** Taps the map at a point, as the map does for each overlay. */
	private boolean tap(int latE6, int lonE6) {
		boolean handled = false;
		// Iterating over a copy keeps an overlay whose onTap changes the map's overlays from
		// breaking the loop; with the non-short-circuit |= every overlay is asked, and the result
		// is true if any handled the tap.
		for (Overlay overlay : new ArrayList<Overlay>(map.getOverlays())) {
			handled |= overlay.onTap(new GeoPoint(latE6, lonE6), map);
		}
		return handled;
	}

	private List<View> balloons() {
		List<View> balloons = new ArrayList<View>();
		// Balloons are the map's child views in the order they were added, so index 0 is the first
		// balloon opened.
		for (int i = 0; i < map.getChildCount(); i++) balloons.add(map.getChildAt(i));
		return balloons;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	/** Whether the view shows a span of that many microdegrees at that zoom: 256 * 2^zoom pixels span the world. */
	private boolean holds(int zoom, int latSpanE6, int lonSpanE6) {
		// At zoom 3, pixelsPerDegree is 2048 / 360, about 5.69, so a 480 pixel wide view holds
		// 84.375 degrees, 84375000 microdegrees, of longitude; latitude is checked against half
		// the height.
		double pixelsPerDegree = 256.0 * (1 << zoom) / 360;
		return map.getWidth() / pixelsPerDegree * 1e6 >= lonSpanE6 && map.getHeight() / pixelsPerDegree * 1e6 / 2 >= latSpanE6;
	}

	@Test
	public void mapViewTellsZoomAndPanChanges() {
		List<String> changes = new ArrayList<String>();
		map.setOnZoomChangeListener((view, newZoom, oldZoom) -> changes.add("zoom " + oldZoom + ">" + newZoom));
		map.setOnPanChangeListener((view, newCenter, oldCenter) -> changes.add("pan " + oldCenter.getLatitudeE6() + ","
				+ oldCenter.getLongitudeE6() + ">" + newCenter.getLatitudeE6() + "," + newCenter.getLongitudeE6()));

		map.getController().setZoom(7);
		draw();
		map.getController().setCenter(new GeoPoint(40416800, -3703800));
		draw();
		// A second draw with no further change adds nothing: each change is reported once, zoom
		// from its starting level 1 and pan from 0,0.
		draw();
		assertEquals(List.of("zoom 1>7", "pan 0,0>40416800,-3703800"), changes);
	}

	@Test
	public void managerPutsPointsOnTheMapAndFitsThem() {
		AtlMapManager manager = new AtlMapManager(map, true, false);
		manager.addOverlay(marker(), points(point(40.4168, -3.7038, "Madrid", "Capital"), point(41.3874, 2.1686, "Barcelona", null)),
				detalle, false, false);
		manager.addOverlay(marker(), points(point(37.3891, -5.9845, null, null)), null, false, false);
		// One overlay for each addOverlay call, not one for each point.
		assertEquals(2, map.getOverlays().size());
		draw();

		// Degrees become microdegrees, truncated: the tap finds the item only at that point.
		assertTrue(tap(40416800, -3703800));
		assertEquals(detalle, shadowOf(activity).getNextStartedActivity());
		assertFalse(tap(40416801, -3703800));

		manager.centrarEn(new AtlMapPoint(40.4168, -3.7038));
		assertEquals(40416800, map.getMapCenter().getLatitudeE6());
		assertEquals(-3703800, map.getMapCenter().getLongitudeE6());
		manager.zoomMapa(12);
		assertEquals(12, map.getZoomLevel());
		assertEquals(12, manager.getZoomMapa());

		// The box of the three points, padded by a fifth of its span on each side.
		manager.ajustarZoomMapa();
		// The centre of the box: latitudes 41387400 and 37389100 give 39388250, and longitudes
		// 2168600 and -5984500 give -1907950.
		assertEquals((41387400 + 37389100) / 2, map.getMapCenter().getLatitudeE6());
		assertEquals((2168600 - 5984500) / 2, map.getMapCenter().getLongitudeE6());
		int zoom = manager.getZoomMapa();
		// Spans times 1.4: 3998300 becomes 5597620 and 8153100 becomes 11414340 microdegrees.
		int latSpan = (int) ((41387400 - 37389100) * 1.4), lonSpan = (int) ((2168600 + 5984500) * 1.4);
		assertTrue(holds(zoom, latSpan, lonSpan));
		// The zoom chosen is the deepest that still fits, since one level more no longer holds the
		// padded box.
		assertFalse(holds(zoom + 1, latSpan, lonSpan));

		manager.limpiarMapa();
		assertTrue(map.getOverlays().isEmpty());
	}

	private void assertBalloons(AtlMapManager manager) {
		manager.addOverlay(marker(), points(point(40.4168, -3.7038, "Madrid", "Capital")), detalle, true, false);
		manager.addOverlay(marker(), points(point(41.3874, 2.1686, "Barcelona", "Condal")), null, true, false);

		assertTrue(tap(40416800, -3703800));
		// With balloons on, the tap opens a balloon instead of starting the intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
		View madrid = balloons().get(0);
		assertEquals(View.VISIBLE, madrid.getVisibility());
		assertEquals("Madrid", ((TextView) madrid.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals("Capital", ((TextView) madrid.findViewById(R.id.balloon_item_snippet)).getText().toString());
		assertEquals(40416800, ((MapView.LayoutParams) madrid.getLayoutParams()).point.getLatitudeE6());
		// The tap also moves the map's centre to the item's longitude.
		assertEquals(-3703800, map.getMapCenter().getLongitudeE6());

		assertTrue(tap(41387400, 2168600));
		// Each overlay has its own balloon view: Barcelona's is a second child, and opening it
		// hides Madrid's.
		View barcelona = balloons().get(1);
		assertEquals(View.VISIBLE, barcelona.getVisibility());
		assertEquals(View.GONE, madrid.getVisibility());
		assertEquals("Condal", ((TextView) barcelona.findViewById(R.id.balloon_item_snippet)).getText().toString());

		barcelona.findViewById(R.id.close_img_button).performClick();
		// The close button hides the view holding balloon_main_layout, not that layout itself.
		assertEquals(View.GONE, ((View) barcelona.findViewById(R.id.balloon_main_layout).getParent()).getVisibility());

		assertTrue(tap(40416800, -3703800));
		// Tapping again reuses the balloon view made the first time.
		assertSame(madrid, balloons().get(0));
		assertEquals(View.VISIBLE, madrid.getVisibility());
		View inner = madrid.findViewById(R.id.balloon_inner_layout);
		touch(inner, MotionEvent.ACTION_DOWN);
		touch(inner, MotionEvent.ACTION_UP);
		// A touch down then up on the inner layout starts the item's intent.
		assertEquals(detalle, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void balloonsWithTheLibraryLayout() {
		assertBalloons(new AtlMapManager(map, false, false, true));
	}

	@Test
	public void balloonsWithTheCallersLayout() {
		// The same checks run on this layout, so a caller's layout has to supply every one of
		// these ids.
		assertBalloons(new AtlMapManager(map, false, false, R.layout.example_maps_balloon_overlay, R.id.balloon_main_layout,
				R.id.balloon_item_title, R.id.balloon_item_snippet, R.id.close_img_button, R.id.balloon_inner_layout));
	}

	@Test
	public void withoutBalloonsATapStartsTheIntent() {
		// The manager's last argument false wins over addOverlay's request for balloons.
		new AtlMapManager(map, false, false, false).addOverlay(marker(),
				points(point(40.4168, -3.7038, "Madrid", "Capital")), detalle, true, false);
		assertTrue(tap(40416800, -3703800));
		assertEquals(detalle, shadowOf(activity).getNextStartedActivity());
		assertTrue(balloons().isEmpty());
	}
}
