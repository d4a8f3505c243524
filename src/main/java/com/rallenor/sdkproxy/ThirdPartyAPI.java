/*
 * Bridges a Cocos2d-x game to the game-center SDK through static state: the game writes order and
 * account values into a shared string map with setTPValue, and doTPAction dispatches the named
 * actions quit, pay and get_mem_info. Each SDK screen is opened by building a ContainerActivity
 * intent with a function code and handing it to Matrix. init must run before any other call,
 * because every launch uses the stored Context and Activity, and the public static launchers post
 * their work to the UI thread through that Activity. Login results arrive in mLoginCallback, which
 * stores the access token in the map and reports LOGIN_EVENT with 0 or 1 to the registered
 * ThirdPartyCallback.
 */
package com.rallenor.sdkproxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxUtility;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyAPI {

	/**
	 * Shared key/value store: setTPValue and the login callbacks write it, purchase_By_infos reads
	 * it, and init and get_mem_info hand it to Cocos2dxUtility. Keys are case-sensitive: payment
	 * reads uppercase keys such as AMOUNT, while the credentials use the lowercase access_token
	 * and client_code.
	 */
	private static Map<String, String> m_map = new HashMap<String, String>();
	private static String mCurrentBalance = "0";
	static Context m_sContext = null;
	private static ThirdPartyCallback m_sEventCallback = null;
	private static Activity m_ui_instance = null;
	/**
	 * Set to true only when onGotAuthorizationCode receives a code, and set back to false by init,
	 * onDestroy and a completed login; while true, checkLoginInfo lets instance operations through
	 * without user info.
	 */
	static boolean mIsInOffline = false;
	protected static String mAccessToken = null;
	private static int ThirdPartyFlag = 107;
	protected static QihooUserInfo mQihooUserInfo; // 当前登录的账号的信息
	protected static final String RESPONSE_TYPE_CODE = "code";

	public static int getFlag() {
		return ThirdPartyFlag;
	}

	public static void showMMap() {
		Log.i("xiyouji", "call showMMap");
		// purchase_By_infos calls this before it builds the payment bundle, so the log shows the
		// values the payment will carry, with the credentials masked.
		Iterator<Map.Entry<String, String>> iter = m_map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			// 授权凭据不写入日志
			if ("access_token".equals(key) || "client_code".equals(key)) {
				val = "***";
			}

			Log.i("xiyouji", "k=" + key + ", v=" + val);
		}
	}

	public static void setTPValue(String k, String v) {
		Log.i("xiyouji", "java setTPValue, k=[" + k + "], v=[" + v + "]");
		m_map.put(k, v);
	}

	public static String getTPValue(String k) {
		Log.i("xiyouji", "java getTPValue, k=[" + k + "]");
		// A key that was never set yields "" rather than null, so getTPValue("AMOUNT") before any
		// setTPValue returns "". A key set to null explicitly still returns null, because HashMap
		// stores null values.
		if (m_map.containsKey(k)) {
			return m_map.get(k);
		}

		return "";
	}

	public static void doTPAction(String act_name, String p) {
		Log.i("xiyouji", "call doTPAction=======[" + act_name + "], p=[" + p
				+ "]");
		// act_name must not be null, since equals is called on it; p is only logged by every
		// branch.
		if (act_name.equals("quit")) {
			onDestroy();
		} else if (act_name.equals("pay")) {
			pay();
		} else if (act_name.equals("get_mem_info")) {
			Cocos2dxUtility.setAndoirdMemInfo(m_map);
		} else {
			Log.e("xiyouji", "unhandle doTPAction=======[" + act_name
					+ "], p=[" + p + "]");
		}
	}

	/**
	 * init, 首次进行360sdk的初始化
	 * 
	 * @param ctx
	 *            android 上下文
	 * @param cb
	 *            事件回调
	 * @param ui
	 *            用于在 UI 线程执行操作的 Activity
	 */
	public static void init(Context ctx, ThirdPartyCallback cb, Activity ui) {
		Log.i("xiyouji", "call TP init===============");
		// The map is handed over before the context and callback are stored, so this step does not
		// depend on them.
		Cocos2dxUtility.setAndoirdMemInfo(m_map);
		m_sContext = ctx;
		m_sEventCallback = cb;
		m_ui_instance = ui;
		mIsInOffline = false;

		// Matrix is initialised with the Activity rather than with ctx.
		Matrix.init(m_ui_instance);
	}

	public static void onDestroy() {
		// m_ui_instance must already be set by init; before that, this line throws
		// NullPointerException.
		m_ui_instance.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("xiyouji",
						"call quit and enter sdk begin===============");
				Bundle bundle = new Bundle();
				bundle.putBoolean("screen_orientation", false);
				int funcCode = 2050;
				bundle.putInt("function_code", funcCode);
				final Intent intent = new Intent(m_sContext,
						ContainerActivity.class);
				intent.putExtras(bundle);
				// Matrix.destroy runs only when the quit screen reports that it has finished,
				// whatever data it returns.
				IDispatcherCallback onQuitCb = new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						Log.i("xiyouji",
								"call TP onDestroy begin===============");
						Matrix.destroy(m_sContext);
						Log.i("xiyouji",
								"call TP onDestroy end===============");
					}
				};
				Matrix.invokeActivity(m_sContext, intent, onQuitCb);
				Log.i("xiyouji",
						"call quit and enter sdk end===============");
				// The flag is reset right after the quit screen is launched, without waiting for
				// its callback.
				mIsInOffline = false;
			}
		});
	}

	/**
	 * 打开360登录界面，结果由 mLoginCallback 处理。
	 */
	public static void login() {
		Log.i("xiyouji", "360 login begin ---------------");
		m_ui_instance.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("xiyouji", "360 login begin ---------------   run");
				// login uses function code 257 and switchAccount uses 258, and both send their
				// results to the same mLoginCallback.
				Intent intent = getLoginIntent(true, true, 257);
				Matrix.invokeActivity(m_sContext, intent, mLoginCallback);
			}
		});
		// Called off the UI thread, this line can log before the launch runs; on the UI thread,
		// runOnUiThread runs the Runnable at once.
		Log.i("xiyouji", "call 360 login over---------------");
	}

	private static Intent getLoginIntent(boolean isLandScape,
			boolean isBgTransparent, int act_code) {
		// Only the orientation, function code and transparency come from the caller; the five
		// extras after them are the same for every login.
		Intent intent = new Intent(m_sContext, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", act_code);
		intent.putExtra("login_bg_transparent", isBgTransparent);

		intent.putExtra("login_show_close_icon", true);
		intent.putExtra("support_offline", false);
		intent.putExtra("show_autologin_switch", false);
		intent.putExtra("hide_wellcom", true);
		intent.putExtra("show_dlg_on_failed_autologin", false);

		Log.i("xiyouji", "enter getLoginIntent return intent ");
		return intent;
	}

	private static void getLoginInfo() {
		showMMap();

	}

	/**
	 * 切换账号请求
	 */
	public static void switchAccount() {
		Log.i("xiyouji", "nima 360 switchAccount---------------");

		m_ui_instance.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = getLoginIntent(true, true, 258);
				Matrix.invokeActivity(m_sContext, intent, mLoginCallback);
			}
		});

	}

	/**
	 * Builds the same intent that forum builds inline, except that the orientation comes from the
	 * caller instead of being fixed to true.
	 */
	private static Intent getBBSIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		int funcCode = 2049;
		bundle.putInt("function_code", funcCode);
		Intent intent = new Intent(m_sContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	public static void forum() {
		Log.i("xiyouji", "call 360 forum");
		m_ui_instance.runOnUiThread(new Runnable() {
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("screen_orientation", true);
				int funcCode = 2049;
				bundle.putInt("function_code", funcCode);
				Intent intent = new Intent(m_sContext, ContainerActivity.class);
				intent.putExtras(bundle);
				Matrix.invokeActivity(m_sContext, intent, null);
			}
		});
	}

	/**
	 * 不执行支付，只记录错误；支付应通过 doTPAction("pay", ...) 发起。
	 */
	public static void purchase(final String order_id,
			final String strProductName, final String strProductDes,
			final int nPrice, final int amount,
			final String call_back_url, final String product_id) {
		// None of the arguments is used; the payment values must already be in m_map when
		// doTPAction("pay", ...) is called.
		Log.e("xiyouji",
				"call 360 purchase! should call doTPAction(pay, 360)");
	}

	/**
	 * 在 UI 线程上按 m_map 中的参数发起支付
	 */
	public static void pay() {
		Log.i("xiyouji", "call 360 pay");
		// The catch covers only posting the Runnable; an exception thrown inside purchase_By_infos
		// on the UI thread is not caught here.
		try {
			m_ui_instance.runOnUiThread(new Runnable() {
				public void run() {
					purchase_By_infos();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each payment field is read from m_map by its uppercase key, so setTPValue("AMOUNT", "600")
	 * beforehand puts "600" into the amount extra, and a key that was never set puts null into the
	 * bundle.
	 */
	protected static void purchase_By_infos() {
		showMMap();
		Bundle bundle = new Bundle();
		boolean isLandScape = true;
		bundle.putBoolean("screen_orientation", isLandScape);
		// This value is written to the map by mLoginCallback after a successful login.
		bundle.putString("access_token", m_map.get("access_token"));
		bundle.putString("qihoo_user_id", m_map.get("QIHOO_USER_ID"));
		bundle.putString("amount", m_map.get("AMOUNT"));
		bundle.putString("rate", m_map.get("RATE"));
		bundle.putString("product_name", m_map.get("PRODUCT_NAME"));
		bundle.putString("product_id", m_map.get("PRODUCT_ID"));
		bundle.putString("notify_uri", m_map.get("NOTIFY_URI"));
		bundle.putString("app_name", m_map.get("APP_NAME"));
		bundle.putString("app_user_name", m_map.get("APP_USER_NAME"));
		bundle.putString("app_user_id", m_map.get("APP_USER_ID"));
		bundle.putString("app_order_id", m_map.get("APP_ORDER_ID"));
		Intent intent = new Intent(m_sContext, ContainerActivity.class);
		intent.putExtras(bundle);
		// putExtra adds to the extras already copied from the bundle, so the function code and
		// transparency flag sit beside the payment fields.
		intent.putExtra("function_code", 1025); // 请求功能为支付
		intent.putExtra("login_bg_transparent", true);
		Matrix.invokeActivity(m_sContext, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) { // 支付界面返回的数据
				Log.d("xiyouji", "mPayCallback, data is " + data);
				// Codes 0, -1 and 1 each show their own toast and return. Code -2 shows error_msg
				// joined with the code, for example "msg, -2". Any other code, or a JSON error,
				// falls through to the format-error toast.
				String result = "";
				boolean isCallbackParseOk = false;
				try {
					JSONObject jsonRes = new JSONObject(data);
					int error_code = jsonRes.getInt("error_code");
					switch (error_code) {
					case 0:
						result = "支付成功。";
						Toast.makeText(m_sContext, result, Toast.LENGTH_SHORT)
								.show();
						return;
					case -1:
						result = "没有完成支付，请稍后重试。";
						Toast.makeText(m_sContext, result, Toast.LENGTH_SHORT)
								.show();
						return;
					case 1:
						result = "支付失败，请稍后重试。";
						Toast.makeText(m_sContext, result, Toast.LENGTH_SHORT)
								.show();
						return;
					case -2:
						// If error_msg is missing, getString throws before the toast and the flag
						// stay unset, so only the format-error toast appears.
						result = jsonRes.getString("error_msg");
						result = result + ", " + error_code;
						Toast.makeText(m_sContext, result, Toast.LENGTH_SHORT)
								.show();
						isCallbackParseOk = true;
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 未知状态码或解析失败
				if (!isCallbackParseOk) {
					result = "支付错误，接口返回数据格式错误！";
					Toast.makeText(m_sContext, result, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private static void refreshBalance() {
		m_ui_instance.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * 获取账户余额
	 * 
	 * @return
	 */
	public static String getBalance() {
		return mCurrentBalance;
	}

	/**
	 * 从登录结果中取出 data.access_token，失败时返回 null
	 */
	private static String parseAccessTokenFromLoginResult(String loginRes) {
		// Any exception, including one caused by null input, leaves the result null;
		// {"data":{"access_token":"t"}} yields "t".
		String accessToken = null;
		try {
			JSONObject jo = new JSONObject(loginRes);
			JSONObject joRet = jo.getJSONObject("data");
			accessToken = joRet.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	/**
	 * 调用登陆后的回调接口
	 */
	static private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// When isCancelLogin returns true it has already sent LOGIN_EVENT with 1, so nothing
			// more is reported here.
			if (!isCancelLogin(data)) {
				Log.i("xiyouji", "mLoginCallback, data received");

				mIsInOffline = false;

				// The user info is cleared on every completed login and is not filled again in
				// this class.
				mQihooUserInfo = null;

				mAccessToken = parseAccessTokenFromLoginResult(data);
				// An empty or missing token shows a toast but sends no event to the game.
				if (!TextUtils.isEmpty(mAccessToken)) {
					// 登录成功回调
					Log.i("xiyouji", "ThirdPartyCallback.LOGIN_EVENT, 0");
					// The token is stored under the lowercase key that purchase_By_infos reads for
					// payment.
					m_map.put("access_token", mAccessToken);
					m_sEventCallback.onEvent(ThirdPartyCallback.LOGIN_EVENT,
							0);
				} else {
					Toast.makeText(m_sContext, "get access_token failed!",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private static boolean isCancelLogin(String data) {
		boolean isShowDialog = false;
		try {
			JSONObject jsonRes = new JSONObject(data);

			// 没有 errno 时也按 -1 处理
			int error_code = jsonRes.optInt("errno", -1);
			if (-1 == error_code) {
				Log.i("xiyouji", "isCancelLogin, errno ====" + error_code);
				isShowDialog = true;
			}
			if (isShowDialog) {
				Toast.makeText(m_sContext, data, Toast.LENGTH_LONG).show();
				m_sEventCallback.onEvent(ThirdPartyCallback.LOGIN_EVENT, 1);
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 获取认证码
	 * 
	 * @param authorizationCode
	 */
	public static void onGotAuthorizationCode(String authorizationCode) {
		Log.i("xiyouji", "onGotAuthorizationCode --> authorizationCode empty = "
				+ TextUtils.isEmpty(authorizationCode));
		// A null or empty code reports failure and clears client_code to "".
		if (TextUtils.isEmpty(authorizationCode)) {
			Log.i("xiyouji", "360 parseAuthorizationCode is null ---------------");
			Toast.makeText(m_sContext, "未能获得登陆授权,请稍后重试。", Toast.LENGTH_LONG)
					.show();
			m_sEventCallback.onEvent(ThirdPartyCallback.LOGIN_EVENT, 1);
			m_map.put("client_code", "");
		} else {
			Toast.makeText(m_sContext, "正在请求应用服务器,请稍候......",
					Toast.LENGTH_LONG).show();
			m_map.put("client_code", authorizationCode);
			// 成功回调
			m_sEventCallback.onEvent(ThirdPartyCallback.LOGIN_EVENT, 0);
			// The flag is set after the success event has been sent, so a listener that reacts
			// inside onEvent still sees the old value.
			mIsInOffline = true;
		}
	}

	private static String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		// Null or empty data returns null with no toast; only data that fails to parse, or has a
		// nonzero errno, shows the error toast.
		if (!TextUtils.isEmpty(data)) {
			boolean isCallbackParseOk = false;
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("errno");

				Log.i("xiyouji", "errCode ====" + errCode);
				// The code is taken from data.code only when errno is 0.
				if (errCode == 0) {
					JSONObject content = json.getJSONObject("data");
					Log.i("xiyouji", "content ====" + content);
					if (content != null) {
						authorizationCode = content.getString("code");
						isCallbackParseOk = true;
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			if (!isCallbackParseOk) {
				Log.i("xiyouji",
						"360 parseAuthorizationCode fail, data error---------------");
				Toast.makeText(m_sContext, "登陆验证出错,解析授权码失败。", Toast.LENGTH_LONG)
						.show();
			}
		}
		Log.i("xiyouji", "parseAuthorizationCode ok=" + (authorizationCode != null));
		return authorizationCode;
	}

	/**
	 * 查询账号的实名和防沉迷状态，结果只写入日志。
	 */
	protected void doAntiAddictionQuery(String qihooUserId, String accessToken) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 2052);
		Intent intent = new Intent(m_sContext, ContainerActivity.class);
		intent.putExtras(bundle);
		// Unlike the login and payment screens, this request goes through Matrix.execute and is
		// not posted to the UI thread.
		Matrix.execute(m_sContext, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo,anti-addiction query result = ", data);
			}
		});
	}

	/**
	 * 排行榜上传游戏积分
	 */
	protected void doSdkUploadScore(QihooUserInfo usrInfo) {
		// 检查登录的合法性
		if (checkLoginInfo(usrInfo)) {
			// The upload runs only when checkLoginInfo passes, and whatever data comes back is
			// shown as a toast.
			Intent intent = getUploadScoreIntent();
			Matrix.execute(m_sContext, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					Toast.makeText(m_sContext, data, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * <p>
	 * 检查登录的合法性
	 * </p>
	 * 
	 * <p>
	 * 离线模式下总是通过，否则需要有效的用户信息
	 * </p>
	 * 
	 * @param info
	 *            当前正在操作的用户信息
	 * @return true表示可以继续操作，否则false。
	 */
	private boolean checkLoginInfo(QihooUserInfo info) {
		boolean result = true;
		// For example, with the flag false and info null, this shows the login toast and returns
		// false.
		if (!mIsInOffline && (null == info || !info.isValid())) {
			Toast.makeText(m_sContext, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	private Intent getUploadScoreIntent() {

		// Carries only extras and no target class, with empty score and topnid values.
		Intent intent = new Intent();
		intent.putExtra("function_code", 516);

		intent.putExtra("score", "");
		intent.putExtra("topnid", "");
		return intent;
	}

	/**
	 * <p>
	 * 拉起360SDK实名注册界面
	 * </p>
	 */
	protected void doSdkRealNameRegister(QihooUserInfo usrinfo, boolean isLandScape) {

		// 检查登录的合法性
		if (checkLoginInfo(usrinfo)) {

			// A null user can reach this line only in offline mode, and then the user id sent is
			// null.
			Intent intent = getRealNameRegisterIntent(isLandScape,
					usrinfo != null ? usrinfo.getId() : null);
			Matrix.invokeActivity(m_sContext, intent, new IDispatcherCallback() {

				@Override
				public void onFinished(String data) {
				}
			});
		}
	}

	private Intent getRealNameRegisterIntent(boolean isLandScape,
			String qihooUserId) {
		Bundle bundle = new Bundle();
		// The intent uses function code 260 and an empty background picture value.
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code", 260);
		Intent intent = new Intent(m_sContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
