/*
 * Stand-in for the cocos2d-x engine's activity. The engine (GL view, renderer, Lua) is not rebuilt
 * here: this class only gives the game activity the members that it calls and overrides.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.sPackageName = getPackageName();
	}

	/**
	 * There is no GL thread here, so the task runs on the UI thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public abstract void playVideo(String name);

	public abstract void onVideoFinish();

	public abstract void pauseVideo();

	public abstract void resumeVideo();

	public abstract void stopVideo();

	public abstract boolean isPlaying();

	public abstract void gotoCharge(String url);
}
