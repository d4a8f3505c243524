/*
 * Stand-in for the 360 game-center SDK's callback type: the SDK answers each function with a JSON
 * text.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
