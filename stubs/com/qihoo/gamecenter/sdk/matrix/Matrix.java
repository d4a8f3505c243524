/*
 * Stand-in for the 360 game-center SDK's entry point (sign-in and billing are not rebuilt here).
 * invokeActivity starts the stand-in screen ContainerActivity, which answers the kept callback;
 * execute answers at once with no screen.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	private static final String TAG = "Matrix";
	private static IDispatcherCallback sCallback = null;

	public static void init(Activity activity) {
		Log.i(TAG, "init " + activity.getPackageName());
	}

	public static void destroy(Context context) {
		Log.i(TAG, "destroy");
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		Log.i(TAG, "invokeActivity " + intent.getExtras());
		sCallback = callback;
		context.startActivity(intent);
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		Log.i(TAG, "execute " + intent.getExtras());
		callback.onFinished("{\"errno\":0,\"function_code\":" + intent.getIntExtra("function_code", 0) + "}");
	}

	/**
	 * Gives the callback of the last invokeActivity once; the screen answers through it.
	 */
	public static IDispatcherCallback takeCallback() {
		IDispatcherCallback callback = sCallback;
		sCallback = null;
		return callback;
	}
}
