/*
 * Robolectric tests of the game activity xiyoujilua: its crash handler, the video overlay and skip
 * button, the volume and back keys, the charge web page and the forwarding of SDK events. Calls
 * meant for the engine are checked through log lines under the tag engine, so tests read ShadowLog
 * rather than native state. setUp builds a fresh activity through create, start and resume for
 * each test.
 */
package com.seltezo.jingubang.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.seltezo.jingubang.ChargeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<xiyoujilua> controller;
	private xiyoujilua game;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(xiyoujilua.class).setup();
		game = controller.get();
	}

	private VideoView video() {
		// Returns null once the video overlay is removed, which assertVideoFinished relies on.
		return (VideoView) game.findViewById(R.id.videoView1);
	}

	private boolean engineGot(String call) {
		// Matches a substring of all engine log lines, e.g. onVideoFinishedNative().
		return ShadowLog.getLogsForTag("engine").toString().contains(call);
	}

	private void assertVideoFinished() {
		// A finished video leaves no view, no playing flag and the engine callback logged.
		assertNull(video());
		assertFalse(game.isPlaying());
		assertTrue(engineGot("onVideoFinishedNative()"));
	}

	private void tap() {
		// A single ACTION_UP at 0,0 is enough for the overlay to toggle the skip button.
		video().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void crashHandlerLogsAnUncaughtExceptionAndHandsItOn() throws Exception {
		// The previous default handler is restored in finally so later tests keep theirs.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		try {
			// Installed before the activity is built, so CrashHandler.init keeps this lambda as
			// the handler it hands exceptions on to.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
			Robolectric.buildActivity(xiyoujilua.class).setup();
			final RuntimeException boom = new RuntimeException("boom");
			// The thread is named worker so the CrashHandler log message can be checked for that
			// name.
			Thread thread = new Thread(() -> {
				throw boom;
			}, "worker");
			thread.start();
			thread.join();
			// Exactly one entry proves the exception was handed on once and unchanged.
			assertEquals(1, handedOn.size());
			assertSame(boom, handedOn.get(0));
			ShadowLog.LogItem item = ShadowLog.getLogsForTag("CrashHandler").get(0);
			assertTrue(item.msg.contains("worker"));
			assertSame(boom, item.throwable);

			// onNativeCrashed is static and is checked only through its log line under xiyouji.
			xiyoujilua.onNativeCrashed();
			assertTrue(ShadowLog.getLogsForTag("xiyouji").toString().contains("call onNativeCrashed"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void bundledVideoPlaysOverTheGameAndSkipEndsIt() {
		// The name none selects the bundled resource video; any other text is played as a file
		// path, as the next test shows.
		game.playVideo("none");
		ShadowVideoView shadow = shadowOf(video());
		assertEquals("android.resource://com.seltezo.jingubang.p360/2131034113", shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertTrue(game.isPlaying());

		View skip = game.findViewById(R.id.button1);
		// The skip button starts hidden and each tap toggles it: gone, visible, gone.
		assertEquals(View.GONE, skip.getVisibility());
		tap();
		assertEquals(View.VISIBLE, skip.getVisibility());
		tap();
		assertEquals(View.GONE, skip.getVisibility());

		// A third tap shows it again so the click lands on a visible button.
		tap();
		skip.performClick();
		assertVideoFinished();
	}

	@Test
	public void fileVideoPlaysThatPathAndItsEndRemovesTheOverlay() {
		game.playVideo("/sdcard/intro.mp4");
		assertEquals("/sdcard/intro.mp4", shadowOf(video()).getVideoPath());

		// Firing the completion listener by hand plays the end of the video.
		shadowOf(video()).getOnCompletionListener().onCompletion(null);
		assertVideoFinished();
	}

	@Test
	public void pausedVideoResumesWhereItStopped() {
		game.playVideo("none");
		// pauseVideo must save position 1500; the seek to 0 afterwards proves that resume restores
		// the saved value rather than reading the view's position.
		video().seekTo(1500);
		game.pauseVideo();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video()).getCurrentVideoState());

		video().seekTo(0);
		// An activity pause and resume must seek back to 1500 and restart playback.
		controller.pause().resume();
		assertEquals(1500, video().getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
	}

	@Test
	public void volumeKeysMoveMusicOneStepAndBackClearsThePlayingFlag() {
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// Starting from 5, one step up gives 6 and two steps down give 4, so each key press moves
		// the music stream by exactly one.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		game.playVideo("none");
		// Back while a video plays clears isPlaying.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(game.isPlaying());
	}

	@Test
	public void chargePageLoadsTheUrlKeepsLinksAndClosesCancelled() {
		game.gotoCharge("https://pay.example.test/charge?id=7");
		// gotoCharge starts ChargeActivity with the URL carried in the intent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());

		ChargeActivity page = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(com.seltezo.jingubang.R.id.charge_webview);
		assertEquals("https://pay.example.test/charge?id=7", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The client returns true and loads the link in the same WebView, so links stay on the
		// page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example.test/next"));
		assertEquals("https://pay.example.test/next", shadowOf(web).getLastLoadedUrl());

		// The back key is consumed without finishing the page; only the charge_btn click finishes
		// it, with RESULT_CANCELED.
		assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		page.findViewById(com.seltezo.jingubang.R.id.charge_btn).performClick();
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
	}

	@Test
	public void sdkEventsReachTheEngine() {
		// onEvent forwards type and result unchanged, logged as onThirdPartyEvent(1, 0).
		game.onEvent(1, 0);
		assertTrue(engineGot("onThirdPartyEvent(1, 0)"));
	}
}
