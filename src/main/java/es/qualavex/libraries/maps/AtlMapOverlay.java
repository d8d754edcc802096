/*
 * Turns a list of AtlMapPoint into markers for the balloon overlay: createItem builds each
 * OverlayItem on demand from the point at that index, and size reports the list length. Taps on an
 * open balloon reach onBalloonTap here, which starts the intent.
 */
package es.qualavex.libraries.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class AtlMapOverlay extends AtlBalloonItemizedOverlay<OverlayItem>
{
	public final static int DIALOG_NONE     = 0;
	public final static int DIALOG_INFO     = 1;
	public final static int DIALOG_INFO_GOTO = 2;
	
	
	int		dialog             = DIALOG_NONE;
	List<AtlMapPoint> mapPoints;
	private boolean ballons;
	private boolean shadow;
	Intent	intentAccion;
	private Context c;
	
	/**
	 * Overlay that shows a list of {@link AtlMapPoint} on the map, optionally
	 * with balloons.
	 * 
	 * @param defaultMarker
	 *            A Drawable to be drawn on the map for each item in the list.
	 * @param mapPoints 'lista de puntos del mapa'
	 * @param mapView 'mapView'
	 * @param balloonIntent
	 * @param ballons
	 */
	public AtlMapOverlay(Drawable defaultMarker, List<AtlMapPoint> mapPoints, AtlMapView mapView, Intent balloonIntent, boolean ballons, boolean shadow, int layout_ballon, int id_layout_ballon, int id_title , int id_description , int id_close, int id_balloon_inner)
	{
		// The ballons flag passed up decides whether the base onTap shows a balloon or starts this
		// same intent directly.
		super (defaultMarker, mapView, balloonIntent, ballons, layout_ballon, id_layout_ballon, id_title, id_description, id_close, id_balloon_inner);
		this.mapPoints = mapPoints;	
		this.shadow = shadow;
		this.ballons=ballons;
		this.intentAccion=balloonIntent;
		c=mapView.getContext();
		// This must come after mapPoints is assigned, because populate calls size and createItem.
		populate();
	}
	@Override
	protected OverlayItem createItem(int i)
	{
		AtlMapPoint mp = mapPoints.get(i);
		// Degrees become the integer microdegrees that GeoPoint expects: 40.4168 gives 40416800,
		// truncated toward zero.
		Double lat = mp.getLatitude() * 1E6;
		Double lng = mp.getLongitude() * 1E6;
		GeoPoint punto = new GeoPoint(lat.intValue(), lng.intValue());
		OverlayItem item = new OverlayItem(punto, mapPoints.get(i).getTitulo(), mapPoints.get(i).getInfo());
	
		return item;
	}

	@Override
	public int size()
	{
		return mapPoints.size ();
	}
	
	public void addPonint(AtlMapPoint p)
	{
		mapPoints.add(p);
	}
	
	/**
	 * This affects only balloon taps in onBalloonTap. The direct-tap path in the base class keeps
	 * the intent given to the constructor.
	 */
	public void setIntentOnTap(Intent intentOnTap)
	{
		this.intentAccion=intentOnTap;
	}
	
	
	protected boolean onBalloonTap(int index, OverlayItem item) {
		
		if(this.ballons) {
			if(intentAccion!=null)
			{	
				c.startActivity(intentAccion); 
			}

		}
		
		
		
		return true;
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		// Both drawing passes are forwarded with shadow set to false, so markers are drawn without
		// shadows whatever the argument.
		super.draw(canvas, mapView, false);			
	}

}
