/*
 * Defines the event codes 1 to 5 and the single onEvent method through which ThirdPartyAPI reports
 * results back to the game.
 */
package com.rallenor.sdkproxy;

public interface ThirdPartyCallback {
	static public final int LOGIN_EVENT = 1;
	static public final int PURCHASE_EVENT = LOGIN_EVENT + 1;
	static public final int FORCE_RELOGIN = LOGIN_EVENT + 2;
	static public final int FORCE_UPGRADE_CANCEL = LOGIN_EVENT + 3;
	static public final int REFRESH_BALANCE_EVENT = LOGIN_EVENT + 4;

	// 事件类型及其结果；登录事件中0代表成功，1代表失败或取消
	void onEvent(int etype, int result);

}
