/*
 * Robolectric tests of AtlLocationManager, AtlMapsUtils, AtlMapView and AtlMapPoint. Two shadows
 * replace platform classes for the whole test class. TestGeocoder answers every lookup with a list
 * the test sets and logs each query as text. DeviceLocationManager adds the GpsStatus calls on top
 * of Robolectric's LocationManager by bridging them to GnssStatus callbacks. setUp grants location
 * permissions, enables the gps and network providers, resets the geocoder's static lists and
 * disables the compatibility change that blocks GpsStatus. tearDown clears that override so it
 * does not carry over to other test classes.
 */
package es.qualavex.libraries.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.compat.Compatibility;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.maps.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Points, addresses and location, with Robolectric's LocationManager and a geocoder the test fills. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LocationTest.TestGeocoder.class, LocationTest.DeviceLocationManager.class })
public class LocationTest {

	/** The device's geocoder: answers the addresses the test gives and keeps what it was asked. */
	@Implements(Geocoder.class)
	public static class TestGeocoder {
		/**
		 * The lists are static because Robolectric creates the shadow instances itself; setUp
		 * replaces both before each test, so addresses and queries do not carry over from one test
		 * to the next.
		 */
		static List<Address> addresses = new ArrayList<Address>();
		static List<String> asked = new ArrayList<String>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Logged as latitude,longitude then maxResults, for example 40.4168,-3.7038 10, for
			// the ordered check in the address test.
			asked.add(latitude + "," + longitude + " " + maxResults);
			// Every query gets the same list, whatever its coordinates.
			return addresses;
		}

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			// Logged as the query text followed by maxResults.
			asked.add(locationName + " " + maxResults);
			return addresses;
		}
	}

	/** android.location.LocationManager.BLOCK_GPS_STATUS_USAGE, on for apps that target 31 and above. */
	private static final long BLOCK_GPS_STATUS_USAGE = 144027538L;

	/**
	 * Robolectric's LocationManager refuses the GpsStatus calls at SDK 35 whatever the app targets.
	 * A device lets an app that targets 30 or lower use them, carried by the GnssStatus callbacks.
	 */
	@Implements(LocationManager.class)
	public static class DeviceLocationManager extends ShadowLocationManager {
		/**
		 * Maps each old-style listener to the callback made for it, so removal unregisters the
		 * exact callback that was registered.
		 */
		private final Map<GpsStatus.Listener, GnssStatus.Callback> callbacks = new HashMap<GpsStatus.Listener, GnssStatus.Callback>();
		/**
		 * The latest satellite status and time to first fix, kept so that getGpsStatus can rebuild
		 * a GpsStatus from them.
		 */
		private GnssStatus last;
		private int ttff;

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Follows the same compatibility change as the platform: with the change enabled the
			// call is refused, and setUp disables it.
			if (Compatibility.isChangeEnabled(BLOCK_GPS_STATUS_USAGE)) throw new UnsupportedOperationException();
			// Turns each GNSS event into the matching GpsStatus event code for the old listener.
			GnssStatus.Callback callback = new GnssStatus.Callback() {
				@Override
				public void onStarted() {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
				}

				@Override
				public void onStopped() {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
				}

				@Override
				public void onFirstFix(int ttffMillis) {
					ttff = ttffMillis;
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
				}

				@Override
				public void onSatelliteStatusChanged(GnssStatus status) {
					last = status;
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
				}
			};
			callbacks.put(listener, callback);
			// Runnable::run as the executor runs each callback directly on the thread that raises
			// the event.
			return registerGnssStatusCallback(Runnable::run, callback);
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			// Drops the mapping and unregisters the callback that was built for this listener.
			unregisterGnssStatusCallback(callbacks.remove(listener));
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			if (Compatibility.isChangeEnabled(BLOCK_GPS_STATUS_USAGE)) throw new UnsupportedOperationException();
			// Before any satellite status arrives, an empty GnssStatus is used, and ttff stays 0
			// until a first fix.
			return GpsStatus.create(last == null ? new GnssStatus.Builder().build() : last, ttff);
		}
	}

	private Activity activity;
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Fine and coarse location are granted so the manager can use both providers.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// Both providers are on, so updates and last-known fixes from either one reach the
		// manager.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Fresh lists for each test, since the shadow's fields are static.
		TestGeocoder.addresses = new ArrayList<Address>();
		TestGeocoder.asked = new ArrayList<String>();
		// This app targets SDK 17, where a device allows the GpsStatus calls.
		Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<Long>(), new HashSet<Long>(Set.of(BLOCK_GPS_STATUS_USAGE))));
	}

	@After
	public void tearDown() {
		// Overrides apply to the whole process, so clearing them puts the GpsStatus change back at
		// its default for other tests.
		Compatibility.clearOverrides();
	}

	private static Location location(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static Address address(String thoroughfare, String feature, String postalCode, String locality,
			String subLocality, String country, String... lines) {
		// The locale is fixed to Spain, whatever the test machine uses.
		Address address = new Address(new Locale("es", "ES"));
		address.setThoroughfare(thoroughfare);
		address.setFeatureName(feature);
		address.setPostalCode(postalCode);
		address.setLocality(locality);
		address.setSubLocality(subLocality);
		address.setCountryName(country);
		// Address lines are set in order from index 0; the DIRECCION_LUGAR kinds read them.
		for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
		return address;
	}

	@Test
	public void listenerGetsGpsAndNetworkUpdates() {
		AtlLocationManager manager = new AtlLocationManager(activity);
		List<String> got = new ArrayList<String>();
		LocationListener listener = location -> got.add(location.getProvider() + " " + location.getLatitude());
		// One listener receives updates from both providers.
		manager.setLocationListener(listener);
		locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 40.4, -3.7));
		locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 41.4, 2.2));
		shadowOf(Looper.getMainLooper()).idle();
		// Updates arrive in order, tagged by provider and latitude.
		assertEquals(List.of("gps 40.4", "network 41.4"), got);

		// After removal a new gps fix must not reach the listener, so the count stays at 2.
		manager.removeUpdates(listener);
		locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 37.4, -6.0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
	}

	@Test
	public void lastKnownLocationPrefersGps() {
		AtlLocationManager manager = new AtlLocationManager(activity);
		// No provider has a fix yet, so the result is null.
		assertNull(manager.getLastKnownLocation());
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 41.4, 2.2));
		// A network fix is used while it is the only one.
		assertEquals(LocationManager.NETWORK_PROVIDER, manager.getLastKnownLocation().getProvider());
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 40.4, -3.7));
		// Once gps has a fix it wins, even though network was set earlier.
		assertEquals(LocationManager.GPS_PROVIDER, manager.getLastKnownLocation().getProvider());
	}

	@Test
	public void gpsStatusListenerHearsTheGps() {
		AtlLocationManager manager = new AtlLocationManager(activity);
		List<Integer> events = new ArrayList<Integer>();
		GpsStatus.Listener listener = events::add;
		// Registered through the bridge in DeviceLocationManager, so GNSS events arrive as
		// GpsStatus codes.
		manager.addGpsStatusListener(listener);
		locations.simulateGnssStatusStarted();
		locations.simulateGnssStatusFirstFix(1200);
		locations.simulateGnssStatus(new GnssStatus.Builder().build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(GpsStatus.GPS_EVENT_STARTED, GpsStatus.GPS_EVENT_FIRST_FIX, GpsStatus.GPS_EVENT_SATELLITE_STATUS), events);
		// The bridge keeps the 1200 ms first fix, and getGpsStatus reads it back.
		assertEquals(1200, manager.getGpsStatus().getTimeToFirstFix());

		manager.removeGpsStatusListener(listener);
		locations.simulateGnssStatusStopped();
		shadowOf(Looper.getMainLooper()).idle();
		// The stop event after removal is not heard, so three events remain.
		assertEquals(3, events.size());
	}

	@Test
	public void addressesComeFromTheLastLocationCoordinatesAndPlaceParts() {
		AtlLocationManager manager = new AtlLocationManager(activity);
		// With no last known location, the manager returns null and asks the geocoder nothing.
		assertNull(manager.getAddress());
		assertEquals(List.of(), TestGeocoder.asked);

		Address sol = address("Puerta del Sol", "1", "28013", "Madrid", "Centro", "España");
		TestGeocoder.addresses = List.of(sol);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 40.4168, -3.7038));
		// With no coordinates given, the last known gps fix is the one looked up.
		assertEquals(List.of(sol), manager.getAddress());
		assertEquals(List.of(sol), manager.getAddress(41.3874, 2.1686));
		assertEquals(List.of(sol), manager.getAddress("Sol", "", "Madrid", "España"));
		manager.getAddress("Sol", "Madrid", "", "");
		// Each lookup asks for 10 results. The arguments Sol, empty, Madrid, España give the query
		// " España, Madrid Sol", and Sol, Madrid, empty, empty give " Madrid Sol".
		assertEquals(List.of("40.4168,-3.7038 10", "41.3874,2.1686 10", " España, Madrid Sol 10", " Madrid Sol 10"),
				TestGeocoder.asked);
	}

	@Test
	public void addressesAreJoinedByKind() {
		Address full = address("Gran Vía", "28", "28013", "Madrid", "Centro", "España", "Gran Vía 28", "28013 Madrid", "España");
		// Short joins street and number, medium adds the locality, long adds postal code and
		// country, and complete also adds the sub-locality, all joined by a comma and a space.
		assertEquals("Gran Vía, 28", AtlMapsUtils.convert(full, TipoDireccion.DIRECCION_CORTA));
		assertEquals("Gran Vía, 28, Madrid", AtlMapsUtils.convert(full, TipoDireccion.DIRECCION_MEDIA));
		assertEquals("Gran Vía, 28, 28013, Madrid, España", AtlMapsUtils.convert(full, TipoDireccion.DIRECCION_LARGA));
		assertEquals("Gran Vía, 28, 28013, Madrid, Centro, España", AtlMapsUtils.convert(full, TipoDireccion.DIRECCION_COMPLETA));
		// The place kinds use the address lines: the first line alone, or all lines joined by a
		// comma and a space.
		assertEquals("Gran Vía 28", AtlMapsUtils.convert(full, TipoDireccion.DIRECCION_LUGAR));
		assertEquals("Gran Vía 28, 28013 Madrid, España", AtlMapsUtils.convert(full, TipoDireccion.DIRECCION_LUGAR_COMPLETA));

		// Missing parts are skipped, and a feature name of ten letters or more is left out.
		Address partial = address(null, "Estación de Atocha", null, "Madrid", null, "España");
		// With no street and a long feature name, the short form has nothing to show and gives an
		// empty string, not null.
		assertEquals("", AtlMapsUtils.convert(partial, TipoDireccion.DIRECCION_CORTA));
		assertEquals("Madrid", AtlMapsUtils.convert(partial, TipoDireccion.DIRECCION_MEDIA));
		Address sinNombre = address("Gran Vía", null, "28013", "Madrid", null, null);
		// A null feature name is skipped as well, with no doubled comma.
		assertEquals("Gran Vía, 28013, Madrid", AtlMapsUtils.convert(sinNombre, TipoDireccion.DIRECCION_LARGA));
	}

	@Test
	public void boundsPanToOnePointAndZoomToThePaddedBoxOfSeveral() {
		AtlMapView map = new AtlMapView(activity, null);
		// A single point centres the map on itself, and the zoom stays at 1.
		AtlMapsUtils.setMapBoundsToPois(map.getController(), List.of(new GeoPoint(40416800, -3703800)), 0.2, 0.2);
		assertEquals(40416800, map.getMapCenter().getLatitudeE6());
		assertEquals(1, map.getZoomLevel());

		// A 4-degree box padded by a quarter each side spans 6 degrees: zoom 5 holds it (256 px
		// at zoom 5 span 11.25 degrees across, 5.6 down), zoom 6 does not.
		AtlMapsUtils.setMapBoundsToPois(map.getController(), List.of(new GeoPoint(38000000, -4000000),
				new GeoPoint(39000000, 0)), 0.25, 0.25);
		// The centre is the midpoint of the box: latitude (38 + 39) / 2 = 38.5 degrees and
		// longitude (-4 + 0) / 2 = -2 degrees.
		assertEquals(38500000, map.getMapCenter().getLatitudeE6());
		assertEquals(-2000000, map.getMapCenter().getLongitudeE6());
		assertEquals(5, map.getZoomLevel());
	}

	@Test
	public void distancesInMetresAndKilometres() {
		double metres = AtlMapsUtils.gps2m(40.4168, -3.7038, 41.3874, 2.1686);
		float[] real = new float[1];
		Location.distanceBetween(40.4168, -3.7038, 41.3874, 2.1686, real);
		// The result must be within 0.5 percent of Android's own distance, about 2.5 km on this
		// roughly 500 km pair.
		assertEquals(real[0], metres, real[0] * 0.005);
		// The float overload must agree within 0.1 percent, despite float rounding of the
		// coordinates.
		assertEquals(metres, AtlMapsUtils.gps2m(40.4168f, -3.7038f, 41.3874f, 2.1686f), metres * 0.001);
		// Identical double points give zero within 1e-6 m.
		assertEquals(0, AtlMapsUtils.gps2m(40.0, -3.0, 40.0, -3.0), 1e-6);
		// Rounding may take the cosine of a very small angle above 1.
		assertEquals(0, AtlMapsUtils.gps2m(40.4168f, -3.7038f, 40.4168f, -3.7038f), 1);
		// Another pair of equal points, also allowed 1 m.
		assertEquals(0, AtlMapsUtils.gps2m(7.3, 8.6, 7.3, 8.6), 1);

		AtlMapPoint madrid = new AtlMapPoint(40.4168, -3.7038);
		AtlMapPoint barcelona = new AtlMapPoint(41.3874, 2.1686);
		// AtlMapPoint gives distances in kilometres, checked here to 10 m.
		assertEquals(real[0] / 1000, madrid.getDistanciaFromPoint(barcelona), 0.01);
		// setDistancia takes a Location, and getDistancia is expected to return the distance to it
		// in kilometres.
		madrid.setDistancia(location("gps", 41.3874, 2.1686));
		assertEquals(real[0] / 1000, madrid.getDistancia(), 0.01);
	}
}
