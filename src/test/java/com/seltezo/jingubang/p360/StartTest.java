/*
 * Checks what starting the game activity hands the engine and the store. Fixed device values are
 * set first; afterwards the engine log must show the MD5 of the Android id joined with the device
 * id, and the device model. The store must also hold the heap limit.
 */
package com.seltezo.jingubang.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rallenor.sdkproxy.ThirdPartyAPI;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startHandsTheEngineTheDeviceValuesAndFillsTheStore() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Both values are set before the build because the activity reads them while it starts.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");

		Robolectric.buildActivity(xiyoujilua.class).setup();

		// Expected id: MD5 of "a1b2c3" followed by "867530900000001", as 32 lower-case hex digits;
		// %032x keeps the leading zeros that BigInteger would drop.
		byte[] digest = MessageDigest.getInstance("MD5").digest("a1b2c3867530900000001".getBytes());
		String md5 = String.format("%032x", new BigInteger(1, digest));
		String engineLog = ShadowLog.getLogsForTag("engine").toString();
		assertTrue(engineLog, engineLog.contains("setAndroidId " + md5));
		assertTrue(engineLog, engineLog.contains("setMobileType " + android.os.Build.MODEL));
		assertEquals(String.valueOf(Runtime.getRuntime().maxMemory()), ThirdPartyAPI.getTPValue("android_max_size"));
	}
}
