package es.qualavex.libraries.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import es.qualavex.libraries.R;
import es.qualavex.libraries.utils.AtlMathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up an AtlMapView and adds one AtlMapOverlay per addOverlay call, keeping every added point
 * for ajustarZoomMapa.
 */
public class AtlMapManager {

	private boolean useBallons;
	private AtlMapView mapView;
	private boolean useShadow;
	private boolean zoomControl;
	private List<AtlMapPoint> allMapPoints;

	private int layout_ballon;
	private int id_title;
	private int id_description;
	private int id_close;
	private int id_balloon_inner;
	private int id_layout_ballon;

	private AtlMapManager() {
	}

	/**
	 * Use this constructor when you do not want balloons
	 * 
	 * @param map
	 * @param zoomControl
	 *            flag to indicate that you want zoom control or not
	 * @param useShadow
	 *            flag indicate about the use of shadow during drawing
	 * 
	 *            adds the following notifications:
	 * 
	 *            * {@link AtlMapView.OnZoomChangeListener} * {@link AtlMapView.OnPanChangeListener}
	 * 
	 *            All balloon layout ids are set to -1.
	 */
	public AtlMapManager(AtlMapView map, boolean zoomControl, boolean useShadow) {
		this.useBallons = false;
		this.useShadow = useShadow;
		this.zoomControl = zoomControl;
		/* initialized to -1 */
		this.layout_ballon = -1;
		this.id_title = -1;
		this.id_description = -1;
		this.id_close = -1;
		this.id_balloon_inner = -1;
		
		allMapPoints = new ArrayList<AtlMapPoint>();
		this.mapView = map;
		this.mapView.setClickable(true);
		this.init();
	}

	/**
	 * Use this constructor when you want balloons with a custom layout
	 * 
	 * @param map
	 * @param zoomControl
	 *            flag to indicate that you want zoom control or not
	 * @param useShadow
	 *            flag indicate about the use of shadow during drawing
	 * @param layout_ballon
	 * @param id_layout_ballon
	 * @param id_title
	 * @param id_description
	 * @param id_close
	 * @param id_balloon_inner
	 * 
	 *            adds the following notifications:
	 * 
	 *            * {@link AtlMapView.OnZoomChangeListener} * {@link AtlMapView.OnPanChangeListener}
	 */
	public AtlMapManager(AtlMapView map, boolean zoomControl, boolean useShadow, int layout_ballon, int id_layout_ballon,
			int id_title, int id_description, int id_close, int id_balloon_inner) {
		this.useBallons = true;
		this.useShadow = useShadow;
		this.zoomControl = zoomControl;
		this.layout_ballon = layout_ballon;
		this.id_layout_ballon = id_layout_ballon;
		this.id_title = id_title;
		this.id_description = id_description;
		this.id_close = id_close;
		this.id_balloon_inner = id_balloon_inner;

		allMapPoints = new ArrayList<AtlMapPoint>();
		this.mapView = map;
		this.mapView.setClickable(true);
		this.init();
	}

	/**
	 * Uses the library's default balloon layout when useLayoutDefault is true,
	 * otherwise no balloons are used.
	 * 
	 * @param map
	 * @param zoomControl
	 * @param useShadow
	 * @param useLayoutDefault
	 */
	public AtlMapManager(AtlMapView map, boolean zoomControl, boolean useShadow, boolean useLayoutDefault) {
		if (useLayoutDefault == true) {
			this.useBallons = true;
			this.useShadow = useShadow;
			this.zoomControl = zoomControl;
			// The library's own balloon layout and view ids.
			this.layout_ballon = R.layout.example_maps_balloon_overlay;
			this.id_layout_ballon = R.id.balloon_main_layout;

			this.id_title = R.id.balloon_item_title;
			this.id_description = R.id.balloon_item_snippet;
			this.id_close = R.id.close_img_button;
			this.id_balloon_inner = R.id.balloon_inner_layout;

			allMapPoints = new ArrayList<AtlMapPoint>();
			this.mapView = map;
			this.mapView.setClickable(true);	
		}
		else {
			//when no layout ballon constructor:
			this.useBallons = false;
			this.useShadow = useShadow;
			this.zoomControl = zoomControl;
			/* initialized to -1 */
			this.layout_ballon = -1;
			this.id_title = -1;
			this.id_description = -1;
			this.id_close = -1;
			this.id_balloon_inner = -1;
			
			allMapPoints = new ArrayList<AtlMapPoint>();
			this.mapView = map;
			this.mapView.setClickable(true);
		}
		this.init();

	}

	private void init() {
		mapView.setOnZoomChangeListener(new AtlMapView.OnZoomChangeListener() {
			@Override
			public void onZoomChange(MapView view, int newZoom, int oldZoom) {
				Log.d("AtlMapManager", "zoom changed from " + oldZoom + " to " + newZoom);
			}
		});
		mapView.setOnPanChangeListener(new AtlMapView.OnPanChangeListener() {
			@Override
			public void onPanChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter) {
				// Coordinates are logged in microdegrees (degrees times 1E6).
				Log.d("AtlMapManager", "center changed from " + oldCenter.getLatitudeE6() + "," + oldCenter.getLongitudeE6()
						+ " to " + newCenter.getLatitudeE6() + "," + newCenter.getLongitudeE6());
			}
		});
		mapView.setBuiltInZoomControls(zoomControl);
	}

	public void addOverlay(Drawable drawable, List<AtlMapPoint> mappoints, Intent intentOnTap, boolean existenPopUps,
			boolean shadow) {

		// Balloons are used only when at least one point has a non-empty title; otherwise a tap
		// starts intentOnTap.
		boolean tieneTexto = false;
		
		if(allMapPoints == null)
			allMapPoints = new ArrayList<AtlMapPoint>();
		
		// The points are copied into allMapPoints, while the overlay keeps the caller's list;
		// points added later through AtlMapOverlay.addPonint do not reach allMapPoints.
		for (AtlMapPoint point : mappoints) {
			allMapPoints.add(point);
			if (point.getTitulo() != null && point.getTitulo().length() > 0)
				tieneTexto = true;
		}
		
		// Miramos si el drawable es un BitmapDrawable y lo envolvemos con getIcon
				if(drawable.getClass().equals(BitmapDrawable.class))
					 drawable = getIcon(mapView.getContext(), 
							 			(BitmapDrawable) drawable);
				 
		
		final AtlMapOverlay mapOver = new AtlMapOverlay(drawable, 
														 mappoints, 
														 mapView, 
														 intentOnTap,
														 useBallons && tieneTexto, 
														 useShadow,
														 layout_ballon, 
														 id_layout_ballon, 
														 id_title, 
														 id_description, 
														 id_close,
														 id_balloon_inner);
		
		mapView.getOverlays().add(mapOver);	
		
	}
	/** Limpia todos los puntos añadidos al mapa */
	public void limpiarMapa()
	{
		if(allMapPoints.size() > 0)
			allMapPoints.clear();
		if(mapView.getOverlays().size() > 0)
			mapView.getOverlays().clear();
	}

	public void centrarEn(AtlMapPoint mapPoint) {
		// GeoPoint takes microdegrees: 40.4168 * 1E6 = 40416800. intValue truncates toward zero,
		// dropping any fraction of a microdegree.
		Double lat = mapPoint.getLocation().getLatitude() * 1E6;
		Double lng = mapPoint.getLocation().getLongitude() * 1E6;
		GeoPoint punto = new GeoPoint(lat.intValue(), lng.intValue());
		mapView.getController().setCenter(punto);
	}

	/**
	 * Asigna el zoom del mapa manualmente desde un int.
	 * @see <p><a href="http://developer.android.com/reference/com/google/android/maps/MapController.html">MapController</a></p>
	 * @param nivelZoom niver de zoom a mostrar en el mapa.
	 */
	public void zoomMapa(int nivelZoom) {
		mapView.getController().setZoom(nivelZoom);
	}

	/**
	 * Ajusta el zoom del mapa respecto a todos los puntos
	 * @see AtlMapsUtils
	 */
	public void ajustarZoomMapa()
	{
		List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		Double lat, lng;
		for(AtlMapPoint mapPoint : allMapPoints)
		{
			lat = mapPoint.getLocation().getLatitude() * 1E6;
			lng = mapPoint.getLocation().getLongitude() * 1E6;
			geoPoints.add(new GeoPoint(lat.intValue(), lng.intValue()));
		}
			
		// With no points added, an empty list is passed.
		AtlMapsUtils.setMapBoundsToPois(mapView.getController(), geoPoints, 0.2, 0.2);		
	}

	/**
	 * Returns the map's zoom level.
	 */
	public int getZoomMapa() {
		return mapView.getZoomLevel();
	}

	/**
	 * Given an icon and a context returns a drawable that draws the icon's
	 * bitmap shifted up and left by a fraction of its height
	 * @param context
	 * @param pos
	 * @return the wrapping drawable
	 */
	private Drawable getIcon(final Context context, final Drawable pos) {

		// Drawable that draws the icon's bitmap with both x and y offset by fradius / 4 - fradius,
		// i.e. -0.75 * fradius. Example: fradius 20 gives an offset of 5 - 20 = -15.
		Drawable myPositionIcon = new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {

			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {

				return 0;
			}

			@Override
			public void draw(Canvas canvas) {

				Paint paintBlack = new Paint();

				float fradius = AtlMathUtil.transformPixInDip(context, pos.getIntrinsicHeight()) / 2;

				try {

					// The cast holds for the only caller, addOverlay, which passes a
					// BitmapDrawable.
					canvas.drawBitmap(((BitmapDrawable) pos).getBitmap(), fradius / 4 - fradius, fradius / 4 - fradius,
							paintBlack);
				}
				catch (Exception e) {

					e.printStackTrace();
				}

			}
		};
		return myPositionIcon;
	}
}
