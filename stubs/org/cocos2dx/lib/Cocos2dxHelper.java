/*
 * Stand-in for the cocos2d-x engine's helper. The engine keeps the device values for its native
 * side; here each setter logs what it gets under the tag "engine".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
	static String sPackageName = null;

	public static String getCocos2dxPackageName() {
		return sPackageName;
	}

	public static void setAndroidId(String id) {
		Log.i("engine", "setAndroidId " + id);
	}

	public static void setMobileType(String type) {
		Log.i("engine", "setMobileType " + type);
	}

	public static void setSubscriberId(String id) {
		Log.i("engine", "setSubscriberId " + id);
	}

	public static void setMac(String mac) {
		Log.i("engine", "setMac " + mac);
	}

	public static void setAppId(String id) {
		Log.i("engine", "setAppId " + id);
	}
}
