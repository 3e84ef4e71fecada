/*
 * Checks the gaelicfootball app's manifest as Robolectric loads it. It verifies the package name,
 * that the app declares the C2D_MESSAGE permission with signature protection, and that the app
 * also requests that permission.
 */
package com.cytenix.zooplayer.gaelicfootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest
{
	@Test
	public void theAppDeclaresAndRequestsItsPushPermission() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.cytenix.zooplayer.gaelicfootball", context.getPackageName());
		PackageManager pm = context.getPackageManager();
		PermissionInfo info = pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
		// requestedPermissions is filled only when GET_PERMISSIONS is passed. If it were null,
		// Arrays.asList would throw NullPointerException.
		String[] requested = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(requested).contains(Manifest.permission.C2D_MESSAGE));
	}
}
