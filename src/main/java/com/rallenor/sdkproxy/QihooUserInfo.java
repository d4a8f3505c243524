/*
 * Wraps one id string, valid only when that id is neither null nor empty.
 */
package com.rallenor.sdkproxy;

import android.text.TextUtils;

/**
 * 当前登录的360账号的信息
 */
public class QihooUserInfo {
	private final String mId;

	public QihooUserInfo(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(mId);
	}
}
