// Stand-in for Google's Maps add-on (com.google.android.maps): moves the map's centre and sets its
// zoom level. zoomToSpan picks the closest zoom whose visible span still holds the span asked.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel)));
		return mapView.getZoomLevel();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (mapView.spanE6(zoom, true) < latSpanE6 || mapView.spanE6(zoom, false) < lonSpanE6)) {
			zoom--;
		}
		setZoom(zoom);
	}
}
