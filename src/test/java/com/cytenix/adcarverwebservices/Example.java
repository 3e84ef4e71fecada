/*
 * Runs DeviceInfo and LocationService together under Robolectric and prints their results. The
 * order matters: both get the context first. Providers are enabled and the update is started
 * before any fix is simulated. The main looper is drained before the results are read, so the
 * listeners have run.
 */
package com.cytenix.adcarverwebservices;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Does the game engine's part: hands both classes the context, asks for a fix in the mode given
 * (-Dmode, -Dlat, -Dlng) and prints what they keep. Robolectric's LocationManager stands in for
 * the phone's receivers. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run()
	{
		Context context = RuntimeEnvironment.getApplication();
		DeviceInfo.instance().setContext(context);
		System.out.println(DeviceInfo.instance().getDeviceInfo());

		LocationService service = LocationService.instance();
		service.setContext(context);
		// Shadow of the context's LocationManager. Fixes simulated on it go to listeners
		// registered with that manager.
		ShadowLocationManager locations = shadowOf((LocationManager)context.getSystemService(Context.LOCATION_SERVICE));
		// Both providers are switched on. With none enabled, the location stays not updated, as
		// LocationServiceTest shows.
		locations.setProviderEnabled(GPS_PROVIDER, true);
		locations.setProviderEnabled(NETWORK_PROVIDER, true);
		String mode = System.getProperty("mode", "all");
		service.updateLocation(mode);
		// The providers given a fix match the mode. gps-only and network-only send one fix each.
		// Any other mode, including the default all, sends both.
		String[] providers = mode.equals("gps-only") ? new String[] { GPS_PROVIDER }
				: mode.equals("network-only") ? new String[] { NETWORK_PROVIDER }
				: new String[] { GPS_PROVIDER, NETWORK_PROVIDER };
		for (String provider : providers)
		{
			Location fix = new Location(provider);
			// lat and lng default to 0. A non-numeric property makes Double.parseDouble throw
			// NumberFormatException and ends the run.
			fix.setLatitude(Double.parseDouble(System.getProperty("lat", "0")));
			fix.setLongitude(Double.parseDouble(System.getProperty("lng", "0")));
			fix.setTime(System.currentTimeMillis());
			locations.simulateLocation(fix);
		}
		// Simulated fixes wait on the main looper, and idling it delivers them before the state is
		// printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("updated=" + service.isLocationUpdated());
		System.out.println(service.getLastLocation());
		System.out.println(service.getLastCoordinates());
	}
}
