/*
 * Checks that Cocos2dxUtility reports Wi-Fi or mobile data as connected only when a network of
 * that type exists and is in state CONNECTED. A null entry, or one still connecting, counts as not
 * connected.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxUtilityTest {
	private static NetworkInfo network(int type, NetworkInfo.State state) {
		// The detailed state follows the state so each network stays consistent, e.g. CONNECTING
		// gives DetailedState.CONNECTING.
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING;
		// Arguments are the detailed state, the network type, subtype 0, available true, then the
		// state.
		return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
	}

	@Test
	public void onlyAConnectedNetworkOfThatTypeCounts() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager networks = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		Cocos2dxUtility utility = new Cocos2dxUtility(app);

		// Each case sets both types, so a value from the previous case can't carry into the next.
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(utility.isWifiConnected());
		assertFalse(utility.isWWANConnected());

		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		assertFalse(utility.isWifiConnected());
		assertTrue(utility.isWWANConnected());

		// A missing Wi-Fi entry and a connecting mobile network both read false.
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
		assertFalse(utility.isWifiConnected());
		assertFalse(utility.isWWANConnected());
	}
}
