/*
 * Robolectric tests for the static ThirdPartyAPI. Each test builds the game activity and registers
 * a listener that records every event as an "etype:result" string. The test then drives the API
 * and checks four things: the key-value store, the intents it starts, the toasts it shows and the
 * events it reports. A screen is played by launching ContainerActivity from the started intent and
 * pressing its only button (OK) or Back. AnsweringScreen swaps in a fixed answer text so each
 * parse branch can be reached.
 */
package com.rallenor.sdkproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.seltezo.jingubang.p360.xiyoujilua;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAPITest {
	/** Test-only SDK screen that answers whatever the test sets. */
	public static class AnsweringScreen extends ContainerActivity {
		/**
		 * Static because Robolectric builds the screen itself, so there is no instance to set it
		 * on before launch; answer() sets it each time just before launching.
		 */
		static String data;

		@Override
		protected String answer(int functionCode) {
			return data;
		}
	}

	/**
	 * Filled by the listener given to ThirdPartyAPI.init, e.g. "1:0"; its toString gives the
	 * "[1:0]" form the assertions compare.
	 */
	private final List<String> events = new ArrayList<String>();
	private ActivityController<xiyoujilua> game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(xiyoujilua.class).setup();
		// The same activity is passed as the context and as the third argument; the lambda records
		// every event the API reports.
		ThirdPartyAPI.init(game.get(), (etype, result) -> events.add(etype + ":" + result), game.get());
	}

	private Intent started() {
		// Pops the next intent started on the application, or null when none is left, so each call
		// consumes one start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Activity launch(Class<? extends ContainerActivity> screen, Intent intent) {
		// Building through setup runs ContainerActivity.onCreate, which takes the callback Matrix
		// kept from the last invokeActivity; the screen must be launched after the API call that
		// started it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void ok(Activity screen) {
		((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Runs the latest started intent through AnsweringScreen, so the pending callback receives
	 * exactly this text.
	 */
	private void answer(String data) {
		AnsweringScreen.data = data;
		ok(launch(AnsweringScreen.class, started()));
	}

	@Test
	public void storeKeepsValuesAndMemoryFigures() {
		ThirdPartyAPI.setTPValue("APP_NAME", "xiyouji");
		assertEquals("xiyouji", ThirdPartyAPI.getTPValue("APP_NAME"));
		// An unknown key reads back as the empty string, not null.
		assertEquals("", ThirdPartyAPI.getTPValue("no_such_key"));

		// Cleared first, so the check below proves get_mem_info wrote the value and not the
		// activity start in setUp.
		ThirdPartyAPI.setTPValue("android_max_size", "");
		ThirdPartyAPI.doTPAction("get_mem_info", "");
		assertEquals(String.valueOf(Runtime.getRuntime().maxMemory()), ThirdPartyAPI.getTPValue("android_max_size"));
		assertFalse(ThirdPartyAPI.getTPValue("android_free_size").isEmpty());
		assertFalse(ThirdPartyAPI.getTPValue("android_total_size").isEmpty());

		// An unknown action leaves stored values alone, starts no screen and only logs under the
		// tag xiyouji.
		ThirdPartyAPI.doTPAction("dance", "x");
		assertEquals("xiyouji", ThirdPartyAPI.getTPValue("APP_NAME"));
		assertNull(started());
		assertTrue(ShadowLog.getLogsForTag("xiyouji").toString().contains("unhandle doTPAction=======[dance]"));
	}

	private static void openLogin(int code) {
		// 257 opens login and anything else switches account; the loop checks that the intent
		// carries that same code.
		if (code == 257) {
			ThirdPartyAPI.login();
		} else {
			ThirdPartyAPI.switchAccount();
		}
	}

	@Test
	public void loginAndSwitchAccountStoreTheTokenOrReportACancel() {
		int[] codes = {257, 258};
		for (int code : codes) {
			events.clear();
			// Emptied so that the non-empty check after OK shows this pass stored a new token.
			ThirdPartyAPI.setTPValue("access_token", "");
			openLogin(code);
			Intent intent = started();
			assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(code, intent.getIntExtra("function_code", 0));
			assertTrue(intent.getBooleanExtra("screen_orientation", false));
			// OK answers 257 and 258 with errno 0 and a random UUID token, so the store holds a
			// non-empty token and exactly one event 1:0 is sent.
			ok(launch(ContainerActivity.class, intent));
			assertFalse(ThirdPartyAPI.getTPValue("access_token").isEmpty());
			assertEquals("[1:0]", events.toString());

			events.clear();
			ThirdPartyAPI.setTPValue("access_token", "");
			openLogin(code);
			// Back answers errno -1: the token stays empty and the event result becomes 1.
			launch(ContainerActivity.class, started()).onBackPressed();
			assertEquals("", ThirdPartyAPI.getTPValue("access_token"));
			assertEquals("[1:1]", events.toString());
		}
	}

	@Test
	public void loginAnswersWithoutATokenSendNoEvent() {
		ThirdPartyAPI.login();
		// Neither answer sends an event: errno 0 without an access_token only toasts, and text
		// that isn't JSON is dropped without throwing.
		answer("{\"errno\":0,\"data\":{}}");
		assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());

		ThirdPartyAPI.login();
		answer("not json");
		assertTrue(events.isEmpty());
	}

	@Test
	public void authorizationCodeIsStoredOrCleared() {
		// A non-empty code is stored and reported as 1:0; an empty one clears client_code, toasts
		// and reports 1:1.
		ThirdPartyAPI.onGotAuthorizationCode("abc");
		assertEquals("abc", ThirdPartyAPI.getTPValue("client_code"));

		ThirdPartyAPI.onGotAuthorizationCode("");
		assertEquals("", ThirdPartyAPI.getTPValue("client_code"));
		assertEquals("未能获得登陆授权,请稍后重试。", ShadowToast.getTextOfLatestToast());
		assertEquals("[1:0, 1:1]", events.toString());
	}

	@Test
	public void payOpensThePayScreenWithTheOrderAndToastsTheUnpaidAnswer() {
		// Each field gets the value v_<KEY> so it can be matched in the intent under its
		// lower-cased key, e.g. AMOUNT is read back as amount with the value v_AMOUNT.
		String[] keys = {"QIHOO_USER_ID", "AMOUNT", "RATE", "PRODUCT_NAME", "PRODUCT_ID", "NOTIFY_URI",
				"APP_NAME", "APP_USER_NAME", "APP_USER_ID", "APP_ORDER_ID"};
		for (String key : keys) {
			ThirdPartyAPI.setTPValue(key, "v_" + key);
		}
		ThirdPartyAPI.setTPValue("access_token", "token1");
		ThirdPartyAPI.doTPAction("pay", "360");

		Intent intent = started();
		assertEquals(1025, intent.getIntExtra("function_code", 0));
		assertEquals("token1", intent.getStringExtra("access_token"));
		for (String key : keys) {
			assertEquals("v_" + key, intent.getStringExtra(key.toLowerCase()));
		}
		// The plain OK answer for 1025 is error_code -1, which leads to the unpaid toast.
		ok(launch(ContainerActivity.class, intent));
		assertEquals("没有完成支付，请稍后重试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payAnswersEachGiveTheirOwnToast() {
		// Each row pairs an answer with its toast: -2 joins error_msg and the code, e.g. 余额不足, -2,
		// while the unknown code 7 and non-JSON text share the format-error toast.
		String[][] answers = {
				{"{\"error_code\":0}", "支付成功。"},
				{"{\"error_code\":1}", "支付失败，请稍后重试。"},
				{"{\"error_code\":-2,\"error_msg\":\"余额不足\"}", "余额不足, -2"},
				{"{\"error_code\":7}", "支付错误，接口返回数据格式错误！"},
				{"not json", "支付错误，接口返回数据格式错误！"}};
		for (String[] a : answers) {
			ThirdPartyAPI.doTPAction("pay", "360");
			answer(a[0]);
			// The answer text is the assertion message, so a failure names its row.
			assertEquals(a[0], a[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void quitOpensTheQuitScreenWhoseAnswerDestroysTheSdk() {
		ThirdPartyAPI.doTPAction("quit", "");
		Intent intent = started();
		assertEquals(2050, intent.getIntExtra("function_code", 0));
		// OK on the quit screen answers errno 0, which must reach Matrix.destroy, seen by its
		// destroy log line.
		ok(launch(ContainerActivity.class, intent));
		assertTrue(ShadowLog.getLogsForTag("Matrix").toString().contains("destroy"));

		// Destroying the game activity opens the quit screen again with 2050.
		game.destroy();
		assertEquals(2050, started().getIntExtra("function_code", 0));
	}

	@Test
	public void forumOpensTheBbsScreen() {
		ThirdPartyAPI.forum();
		Intent intent = started();
		assertEquals(2049, intent.getIntExtra("function_code", 0));
		assertTrue(intent.getBooleanExtra("screen_orientation", false));
	}

	@Test
	public void accountChecksNeedALoginOrOfflineMode() {
		// A fresh instance, because these account checks are instance methods, unlike the static
		// calls above.
		ThirdPartyAPI api = new ThirdPartyAPI();
		// Without a valid user both calls only toast, giving two toasts and no started screen.
		api.doSdkUploadScore(null);
		assertEquals("需要登录才能执行此操作", ShadowToast.getTextOfLatestToast());
		api.doSdkRealNameRegister(new QihooUserInfo(""), true);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(started());

		// With a valid user, upload score goes through Matrix.execute, whose immediate answer
		// carries function_code 516 and is shown as a toast.
		api.doSdkUploadScore(new QihooUserInfo("u42"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"function_code\":516"));
		api.doSdkRealNameRegister(new QihooUserInfo("u42"), true);
		Intent intent = started();
		assertEquals(260, intent.getIntExtra("function_code", 0));
		assertEquals("u42", intent.getStringExtra("qihoo_user_id"));

		// Once an authorization code is stored, real-name registration opens screen 260 even for a
		// null user passed with false.
		ThirdPartyAPI.onGotAuthorizationCode("abc");
		api.doSdkRealNameRegister(null, false);
		assertEquals(260, started().getIntExtra("function_code", 0));

		api.doAntiAddictionQuery("u42", "token1");
		// Matrix logs the intent extras, so the code 2052 and both arguments show up in its log
		// line.
		String log = ShadowLog.getLogsForTag("Matrix").toString();
		assertTrue(log, log.contains("function_code=2052") && log.contains("u42") && log.contains("token1"));
	}
}
