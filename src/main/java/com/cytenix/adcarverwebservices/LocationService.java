/*
 * Turns a device position into a semicolon-terminated key=value string of reverse-geocoded address
 * parts plus raw latitude and longitude, and caches it alongside a "lat,lng" pair. setContext must
 * run first: it obtains the LocationManager and the Geocoder's context, then seeds the cache from
 * the last known GPS fix, falling back to the network fix. updateLocation clears the updated flag
 * and registers this object with the chosen providers. The first onLocationChanged while waiting
 * processes that fix and unregisters. Callers poll isLocationUpdated, then read getLastLocation or
 * getLastCoordinates.
 */
package com.cytenix.adcarverwebservices;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationService implements LocationListener
{
	private LocationManager locationManager;
	private Context 		context;
    /**
     * Empty until a position has been processed; both strings are replaced together on each
     * processLocation.
     */
    private String          lastLocationData = "";
    private String          lastCoordinates = "";
    
    private boolean 		isUpdated = false;
	/**
	 * Set when updates are requested and cleared by the first delivered fix, so callbacks arriving
	 * after it are ignored.
	 */
	private boolean         waitingForUpdate = false;
    private static LocationService 	instance;  
    private static String        TAG = "LocationService";
	
	public LocationService()
	{
		instance = this;
	}
	
	public static LocationService instance()
	{
		if (instance == null)
			instance = new LocationService();
		
		return instance;
	}
	
	public void setContext(Context ctx)
	{
		context = ctx;
		locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		
		// getLastKnownLocation is called twice per provider: once to test for null and once to
		// process.
		if (locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER) != null)
			processLocation(locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER));
		else if (locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER) != null)
			processLocation(locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER));
	}
	
	/**
	 * Geocodes the given coordinates on the caller's thread, updates the cache and returns the new
	 * location string.
	 */
	public String getLocationFromLatLon(double lat, double lng)
	{
		processLocation(lat,lng);
        
        return lastLocationData;
	}
	
	private void processLocation(Location loc)
	{
		double latitude = loc.getLatitude();
		double longitude = loc.getLongitude();
		
		processLocation(latitude,longitude);
	}
	
	private void processLocation(double latitude, double longitude)
	{
		Log.d(TAG, "processLocation");
        String data = "";
        
		// Needs the context from setContext; a fresh Geocoder is built on each call using the
		// default locale.
		Geocoder gcd = new Geocoder(context, Locale.getDefault());
		
		try 
		{

			// Asks for at most one result; on IOException the address keys are skipped but the
			// coordinates are still recorded.
			List<Address> addresses = gcd.getFromLocation(latitude,longitude, 1);

			if (addresses != null && addresses.size() > 0) 
			{
				// The index runs up to getMaxAddressLineIndex inclusive, so a max of 1 yields
				// address_line_0 and address_line_1, and a max of -1 yields none.
				for (int idx = 0; idx <= addresses.get(0).getMaxAddressLineIndex(); idx++)
					data += "location.address_line_" + idx + "=" + addresses.get(0).getAddressLine(idx) + ";";
								
				// Each optional field is appended only when non-null, in a fixed key order.
				if (addresses.get(0).getCountryCode() != null)
					data += "location.country_code" + "=" + addresses.get(0).getCountryCode() + ";";

				if (addresses.get(0).getCountryName() != null)
					data += "location.country_name" + "=" + addresses.get(0).getCountryName() + ";";

				if (addresses.get(0).getLocality() != null)
					data += "location.locality" + "=" + addresses.get(0).getLocality() + ";";

				if (addresses.get(0).getAdminArea() != null)
					data += "location.admin_area" + "=" + addresses.get(0).getAdminArea() + ";";
				
				if (addresses.get(0).getFeatureName() != null)
					data += "location.feature_name" + "=" + addresses.get(0).getFeatureName() + ";";
				
				if (addresses.get(0).getPhone() != null)
					data += "location.phone" + "=" + addresses.get(0).getPhone() + ";";

				if (addresses.get(0).getPostalCode() != null)
					data += "location.postal_code" + "=" + addresses.get(0).getPostalCode() + ";";
				
				if (addresses.get(0).getPremises() != null)
					data += "location.premises" + "=" + addresses.get(0).getPremises() + ";";

				if (addresses.get(0).getSubAdminArea() != null)
					data += "location.sub_admin_area" + "=" + addresses.get(0).getSubAdminArea() + ";";

				if (addresses.get(0).getSubLocality() != null)
					data += "location.sub_locality" + "=" + addresses.get(0).getSubLocality() + ";";
				
				if (addresses.get(0).getSubThoroughfare() != null)
					data += "location.sub_thoroughfare" + "=" + addresses.get(0).getSubThoroughfare() + ";";
				
				if (addresses.get(0).getUrl() != null)
					data += "location.address_url" + "=" + addresses.get(0).getUrl() + ";";
				
				if (addresses.get(0).getThoroughfare() != null)
					data += "location.thoroughfare" + "=" + addresses.get(0).getThoroughfare() + ";";
			}
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "processLocation: " + e, e);
		}			
		
		// Coordinates always end the string, e.g.
		// ...location.latitude=53.3;location.longitude=-6.2; with lastCoordinates set to
		// 53.3,-6.2.
		data += "location.latitude" + "=" + latitude + ";";
		data += "location.longitude" + "=" + longitude + ";";
		lastLocationData = data;
		lastCoordinates = latitude + "," + longitude;
		Log.d(TAG,"processLocation: " + lastLocationData);
		Log.d(TAG,"processLocation: " + lastCoordinates);
		
		// Set even when geocoding failed, because the coordinates alone count as an update.
		isUpdated = true;
	}
		
	public boolean isLocationUpdated()
	{
		return isUpdated;
	}
	
    public String getLastLocation()
    { 
    	return lastLocationData; 
    }
 
    public String getLastCoordinates()
    { 
    	return lastCoordinates; 
    }

	public void updateLocation(String locMode)
	{
		Log.d(TAG, "updateLocation");
		// Cleared before requesting, so isLocationUpdated reports false until a new fix is
		// processed.
		isUpdated = false;
		
		// Any mode other than gps-only or network-only requests both enabled providers; a null
		// locMode throws on equals.
		if (locMode.equals("gps-only"))
		{
			if ( locationManager.isProviderEnabled( android.location.LocationManager.GPS_PROVIDER ) ) 
			{
				waitingForUpdate = true;
				// Requests updates with a minimum time of 0 ms and a minimum distance of 10 m; a
				// disabled provider gets no request and leaves waitingForUpdate unchanged.
				locationManager.requestLocationUpdates( android.location.LocationManager.GPS_PROVIDER, 0, 10, this );
			}
		}
		else if (locMode.equals("network-only"))
		{
			if ( locationManager.isProviderEnabled( android.location.LocationManager.NETWORK_PROVIDER ) ) 
			{
				waitingForUpdate = true;
				locationManager.requestLocationUpdates( android.location.LocationManager.NETWORK_PROVIDER, 0, 10, this );
			}
		}
		else
		{
			Log.d(TAG, "updateLocation:update-all");
			if ( locationManager.isProviderEnabled( android.location.LocationManager.GPS_PROVIDER ) ) 
			{
				Log.d(TAG, "updateLocation:GPS_PROVIDER");
				waitingForUpdate = true;
				locationManager.requestLocationUpdates( android.location.LocationManager.GPS_PROVIDER, 0, 10, this );
			}
			
			if ( locationManager.isProviderEnabled( android.location.LocationManager.NETWORK_PROVIDER ) ) 
			{
				Log.d(TAG, "updateLocation:NETWORK_PROVIDER");			
				waitingForUpdate = true;
				locationManager.requestLocationUpdates( android.location.LocationManager.NETWORK_PROVIDER, 0, 10, this );
			}
		}		
	}
	
	  /** Called when the location has changed. */
	  @Override
	  public void onLocationChanged( Location l ) 
	  {
			Log.d(TAG, "onLocationChanged");
		  if (waitingForUpdate)
		  {
			waitingForUpdate = false;
			processLocation(l);
			// Unregisters from every provider after the first fix, so when both are requested only
			// the one that reports first is used.
			locationManager.removeUpdates( this );
		  }
	  }

	  /** Called when the provider status changes. */
	  @Override
	  public void onStatusChanged( String provider, int status, Bundle extras ) 
	  {
			Log.d(TAG, "onStatusChanged");
	  }

	  /** Called when the provider is disabled by the user. */
	  @Override
	  public void onProviderDisabled( String provider ) 
	  {
			Log.d(TAG, "onProviderDisabled");
	  }

	  /** Called when the provider is enabled by the user. */
	  @Override
	  public void onProviderEnabled( String provider ) 
	  {
			Log.d(TAG, "onProviderEnabled");
	  }
}
