/*
 * Wraps the platform LocationManager: it registers one listener with both the GPS and network
 * providers, reads the latest known fix and the GPS status, and geocodes coordinates or a place
 * description into Address lists with a Spanish-locale Geocoder. getSharedInstance keeps one
 * instance in a static field. The no-argument getAddress relies on getLastKnownLocation, so it
 * finds nothing until some provider has a fix.
 */
package es.qualavex.libraries.maps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AtlLocationManager {
	
	/**
	 * Created on the first getSharedInstance call; the context passed then is kept, and later
	 * calls ignore their context argument.
	 */
	static AtlLocationManager _sharedInstance = null ;
	
	LocationManager _locationManager ;
	Context _context;
	
	public static synchronized AtlLocationManager getSharedInstance( Context context ) {
		if ( _sharedInstance == null ) {
			_sharedInstance = new AtlLocationManager( context ) ;
		}
		return _sharedInstance ;
	}
	
	public AtlLocationManager(Context context) {
		_context=context;
		_locationManager = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE ) ;
	}
	/**
	 * Este metodo permite establecer los listener de los updates de posiciones. 
	 * Este _listener_  permite notificar a interesados del cambio de la situacion.
	 * @param listener
	 */
	public void setLocationListener( LocationListener listener ) {
		// A minimum time of 0 ms and a minimum distance of 0 m ask each provider for every update
		// it produces, and the same listener gets fixes from both providers.
		_locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 
												  0L, 0.0f, listener);
		
		_locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,
						                          0L, 0.0f, listener ) ;
	}
	
	/**
	 * Se utiliza para eliminar las notificaciones de los actualizaicones de posicion
	 * Tambien se puede utilizar para reiniciar el tracking.
	 * 
	 * Luego seria recomendable utilizar el metodo 'setLocationListener'
	 */
	public void removeUpdates( LocationListener listener ) {
		// Detaches the listener from every provider it was registered with, so both registrations
		// made by setLocationListener end together.
		_locationManager.removeUpdates( listener ) ;
	}
	
	//====================================================================
	// Utilidades SimpleLocationManager
	//===================================================================
	
	public Location getLastKnownLocation() {
		Location location ;
		// The GPS fix is preferred. The network fix is read only when GPS has none, and null is
		// returned when neither provider has one.
		location = _locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER ) ;
		if ( location == null ) {
			location = _locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER ) ;
		}
		return( location ) ;
	}
	
	public void addGpsStatusListener( GpsStatus.Listener gpsListener ) {
		_locationManager.addGpsStatusListener( gpsListener ) ;
	}
	
	public void removeGpsStatusListener( GpsStatus.Listener gpsListener ) {
		_locationManager.removeGpsStatusListener( gpsListener ) ;
	}
	
	public GpsStatus getGpsStatus() {
		return( _locationManager.getGpsStatus( null ) ) ;	// Does not warrant a valid fix.	
	}
	
	
		
	public List<Address> getAddress() {
		// Results are localised for Spanish (Spain), and each lookup asks for at most 10
		// addresses.
		Locale locale = new Locale("es", "ES");
		List<Address> addresses = null;
		Location loc =getLastKnownLocation() ;
		// If there is no known location, or geocoding throws IOException, the method returns null.
		if(loc!=null){
			double lat= loc.getLatitude();
			double lon = loc.getLongitude();
			Geocoder gc = new Geocoder(_context, locale);

			try {			
				addresses = gc.getFromLocation(lat, lon, 10);
			} catch (IOException e) {

			}
		}
		return addresses;
	}
	
	public List<Address> getAddress(String lugar,String ciudad,String provincia,String pais) {
		Locale locale = new Locale("es", "ES");		
		// Parts are appended from broadest to narrowest and empty ones are skipped: country Spain,
		// province Madrid, city Alcala and an empty place give " Spain, Madrid Alcala", with a
		// leading space.
		String busqueda="";
		
		if(!pais.equals("")){
			busqueda+=" " + pais;
		}
		if(!provincia.equals("")){
			busqueda+=", " + provincia;
		}
		if(!ciudad.equals("")){
			busqueda+=" " + ciudad;
		}
		if(!lugar.equals("")){
			busqueda+=" " + lugar;
		}
		List<Address> addresses = null;
		Log.d("SimpleLocationManager", "Direccion de busqueda: " + busqueda);
		Geocoder gc = new Geocoder(_context, locale);
		
	    
		try {			
			addresses = gc.getFromLocationName(busqueda, 10);
		} catch (IOException e){
			// On IOException the message is logged and null is returned.
			Log.d("ERROR", e.getMessage());
		}		
		return addresses;
	}
	public List<Address> getAddress(double lat, double lon) {
		Locale locale = new Locale("es", "ES");
		List<Address> addresses = null;
		Geocoder gc = new Geocoder(_context, locale);
		try {			
			addresses = gc.getFromLocation(lat, lon, 10);
		} catch (IOException e) {
			Log.d("ERROR", e.getMessage());
		}
		return addresses;
	}
	
	
	
	@Override
	public void finalize() throws Throwable {
		_sharedInstance = null ;
		super.finalize();
	}
}
