/*
 * Extends the Google Maps MapView so that each drawing pass compares the zoom level and the centre
 * with those seen at the previous pass, and tells the registered listener about a change. The
 * constructor seeds both remembered values, so the first draw reports only a real change.
 */
package es.qualavex.libraries.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * MapView que avisa a sus listeners cuando el zoom o el centro han cambiado desde la ultima vez
 * que se dibujo.
 */
public class AtlMapView extends MapView {

	public interface OnZoomChangeListener {
		void onZoomChange(MapView view, int newZoom, int oldZoom);
	}

	public interface OnPanChangeListener {
		void onPanChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter);
	}

	/**
	 * Holds at most one listener of each kind; setting another one replaces it, and null silences
	 * it.
	 */
	private OnZoomChangeListener zoomListener;
	private OnPanChangeListener panListener;
	private int oldZoom;
	private GeoPoint oldCenter;

	public AtlMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		oldZoom = getZoomLevel();
		oldCenter = getMapCenter();
	}

	public void setOnZoomChangeListener(OnZoomChangeListener listener) {
		zoomListener = listener;
	}

	public void setOnPanChangeListener(OnPanChangeListener listener) {
		panListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so getZoomLevel and getMapCenter then read the state this
		// frame shows.
		super.dispatchDraw(canvas);

		int zoom = getZoomLevel();
		if (zoom != oldZoom && zoomListener != null) {
			zoomListener.onZoomChange(this, zoom, oldZoom);
		}
		// This is updated even when there is no listener, so a listener set later hears only
		// changes from the last drawn frame onward.
		oldZoom = zoom;

		GeoPoint center = getMapCenter();
		// Latitude and longitude are compared as integer microdegrees, and a change in either one
		// counts as a pan.
		if ((center.getLatitudeE6() != oldCenter.getLatitudeE6()
				|| center.getLongitudeE6() != oldCenter.getLongitudeE6()) && panListener != null) {
			panListener.onPanChange(this, center, oldCenter);
		}
		oldCenter = center;
	}
}
