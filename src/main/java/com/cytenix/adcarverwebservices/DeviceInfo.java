/*
 * Builds a semicolon-separated string of key=value pairs describing the device from
 * android.os.Build fields, reached through a lazily created shared instance.
 */
package com.cytenix.adcarverwebservices;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class DeviceInfo 
{	
    private static DeviceInfo 	instance;  
    private static String        TAG = "DeviceInfo";
    
    /**
     * Each construction replaces the shared instance, so instance() returns the most recently
     * created object.
     */
    public DeviceInfo()
    {
    	instance = this;
    }
    
    public static DeviceInfo instance()
    {
    	if (instance == null)
    		instance = new DeviceInfo();
    	
    	return instance;
    }
	
    public void setContext(Context ctx)
    {
    	
    }
    
    public String getDeviceInfo()
    {
    	Log.d(TAG, "updateDevice");
        String data = "";

        // No separator precedes the first pair, giving vendor_id=X;name=Y;...;hw_version=Z with no
        // trailing semicolon.
        data += "vendor_id" + "=" + Build.SERIAL;
        data += ";" + "name" + "=" + Build.DEVICE;
        data += ";" + "model" + "=" + Build.MODEL;
        data += ";" + "platform" + "=" + "Android";
        data += ";" + "sw_version" + "=" + Build.VERSION.RELEASE;
        data += ";" + "hw_version" + "=" + Build.HARDWARE;   
        
        return data;
    }

}
