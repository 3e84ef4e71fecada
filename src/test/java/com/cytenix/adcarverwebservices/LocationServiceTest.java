/*
 * Tests LocationService against Robolectric's location and geocoder shadows. Before each test, the
 * shared instance and the fake geocoder's static data are reset. Each test then takes the instance
 * with the application context and does one of three things: seeds last-known fixes, starts an
 * update in a mode and feeds fixes through the main looper, or reverse-geocodes coordinates. The
 * assertions pin two formats. getLastLocation gives key=value pairs, each ending in a semicolon.
 * getLastCoordinates gives lat,lng. Both are empty when nothing is known.
 */
package com.cytenix.adcarverwebservices;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest
{
	/** Hands the test's address to the Geocoder that LocationService makes on each call. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder
	{
		/**
		 * Static, because Robolectric makes a fresh shadow for each Geocoder, so the test reaches
		 * the data only through class fields. freshService resets both fields.
		 */
		static List<Address> addresses = new ArrayList<Address>();
		static boolean fails;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException
		{
			if (fails)
				throw new IOException("service down");
			// The same list is returned whatever the coordinates or maxResults. An empty list
			// stands for no address found.
			return addresses;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager locations = shadowOf((LocationManager)context.getSystemService(Context.LOCATION_SERVICE));

	@Before
	public void freshService()
	{
		// The new object is discarded. The constructor is called only for its effect on the shared
		// instance, which the tests expect to start empty.
		new LocationService();
		FixedGeocoder.addresses = new ArrayList<Address>();
		FixedGeocoder.fails = false;
	}

	private static Location fix(String provider, double lat, double lng)
	{
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	private LocationService start()
	{
		// Called on every start. startsFromTheNetworkFixWithoutGpsAndEmptyWithNeither expects a
		// later call to pick up last-known fixes seeded after the first one.
		LocationService.instance().setContext(context);
		return LocationService.instance();
	}

	private void send(Location l)
	{
		locations.simulateLocation(l);
		// Fixes reach listeners through the main looper, so idling delivers them before the
		// assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsFromTheLastKnownFixGpsBeforeNetwork()
	{
		// With both providers holding a fix, the GPS one (1.5, 2.5) wins over the network one
		// (3.5, 4.5).
		locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1.5, 2.5));
		locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 3.5, 4.5));
		assertEquals("location.latitude=1.5;location.longitude=2.5;", start().getLastLocation());
		assertEquals("1.5,2.5", start().getLastCoordinates());
	}

	@Test
	public void startsFromTheNetworkFixWithoutGpsAndEmptyWithNeither()
	{
		assertEquals("", start().getLastLocation());
		assertEquals("", start().getLastCoordinates());
		locations.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 3.5, 4.5));
		assertEquals("3.5,4.5", start().getLastCoordinates());
	}

	@Test
	public void gpsOnlyKeepsTheFirstGpsFixAfterTheCall()
	{
		locations.setProviderEnabled(NETWORK_PROVIDER, true);
		LocationService service = start();
		service.updateLocation("gps-only");
		// Starting an update does not mark it done. Only a fix from the mode's provider does, so
		// the network fix below is ignored.
		assertFalse(service.isLocationUpdated());
		send(fix(NETWORK_PROVIDER, 3.5, 4.5));
		assertFalse(service.isLocationUpdated());
		send(fix(GPS_PROVIDER, 1.5, 2.5));
		assertTrue(service.isLocationUpdated());
		assertEquals("1.5,2.5", service.getLastCoordinates());
		assertEquals("location.latitude=1.5;location.longitude=2.5;", service.getLastLocation());
		// The first GPS fix is kept, and this later one at 5.5, 6.5 does not replace it.
		send(fix(GPS_PROVIDER, 5.5, 6.5));
		assertEquals("1.5,2.5", service.getLastCoordinates());
	}

	@Test
	public void networkOnlyAndOtherModesListenToTheirProviders()
	{
		locations.setProviderEnabled(NETWORK_PROVIDER, true);
		LocationService service = start();
		service.updateLocation("network-only");
		send(fix(GPS_PROVIDER, 1.5, 2.5));
		assertFalse(service.isLocationUpdated());
		send(fix(NETWORK_PROVIDER, 3.5, 4.5));
		assertEquals("3.5,4.5", service.getLastCoordinates());

		// A new update resets the updated flag left by the previous mode.
		service.updateLocation("all");
		assertFalse(service.isLocationUpdated());
		// Simulated without idling, so send's single idle delivers this network fix and then the
		// GPS one. The network coordinates 7.5,8.5 are kept, and no listener is left registered
		// afterwards.
		locations.simulateLocation(fix(NETWORK_PROVIDER, 7.5, 8.5));
		send(fix(GPS_PROVIDER, 5.5, 6.5));
		assertTrue(service.isLocationUpdated());
		assertEquals("7.5,8.5", service.getLastCoordinates());
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void noEnabledProviderLeavesTheLocationNotUpdated()
	{
		// With GPS off, the GPS fix sent is not kept and the coordinates stay empty.
		locations.setProviderEnabled(GPS_PROVIDER, false);
		LocationService service = start();
		service.updateLocation("all");
		send(fix(GPS_PROVIDER, 1.5, 2.5));
		assertFalse(service.isLocationUpdated());
		assertEquals("", service.getLastCoordinates());
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void reverseGeocodesTheFirstAddressThenTheCoordinates()
	{
		// The expected string lists address lines, then country code, locality, postal code and
		// thoroughfare, then the coordinates. The same string also becomes the last location.
		Address a = new Address(Locale.UK);
		a.setAddressLine(0, "1 Main St");
		a.setAddressLine(1, "Dublin");
		a.setCountryCode("IE");
		a.setLocality("Dublin");
		a.setPostalCode("D01");
		a.setThoroughfare("Main St");
		FixedGeocoder.addresses.add(a);
		LocationService service = start();
		String data = service.getLocationFromLatLon(53.36, -6.25);
		assertEquals("location.address_line_0=1 Main St;location.address_line_1=Dublin;location.country_code=IE;"
				+ "location.locality=Dublin;location.postal_code=D01;location.thoroughfare=Main St;"
				+ "location.latitude=53.36;location.longitude=-6.25;", data);
		assertEquals(data, service.getLastLocation());
		assertEquals("53.36,-6.25", service.getLastCoordinates());
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void listsOnlyTheCoordinatesWithoutAnAddress()
	{
		LocationService service = start();
		// The int arguments widen to double, so they print as 1.0 and 2.0.
		assertEquals("location.latitude=1.0;location.longitude=2.0;", service.getLocationFromLatLon(1, 2));
		FixedGeocoder.fails = true;
		// A failing geocoder gives the same coordinates-only string as an empty address list. The
		// IOException message is logged under the LocationService tag.
		assertEquals("location.latitude=3.0;location.longitude=4.0;", service.getLocationFromLatLon(3, 4));
		assertTrue(ShadowLog.getLogsForTag("LocationService").stream().anyMatch(log -> log.msg.contains("service down")));
	}
}
