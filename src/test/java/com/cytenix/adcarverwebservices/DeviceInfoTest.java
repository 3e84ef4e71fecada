/*
 * Checks that DeviceInfo, once given an application context, describes the device from the Build
 * fields set here through Robolectric.
 */
package com.cytenix.adcarverwebservices;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest
{
	@Test
	public void describesTheDeviceFromBuild()
	{
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "S1");
		ShadowBuild.setDevice("dev");
		ShadowBuild.setModel("M2");
		ShadowBuild.setVersionRelease("15");
		ShadowBuild.setHardware("hw");
		DeviceInfo.instance().setContext(RuntimeEnvironment.getApplication());
		// The expected string has platform fixed as Android, and vendor_id, name, model,
		// sw_version and hw_version taken in that order from SERIAL, DEVICE, MODEL,
		// VERSION.RELEASE and HARDWARE, each pair separated by a semicolon.
		assertEquals("vendor_id=S1;name=dev;model=M2;platform=Android;sw_version=15;hw_version=hw",
				DeviceInfo.instance().getDeviceInfo());
	}
}
