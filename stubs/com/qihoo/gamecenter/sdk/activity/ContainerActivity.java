/*
 * Stand-in for the 360 game-center SDK's screen: one plain screen for every SDK function, with an
 * OK button. OK answers the callback that Matrix.invokeActivity kept, Back answers a cancel.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.UUID;

public class ContainerActivity extends Activity {
	private IDispatcherCallback mCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallback = Matrix.takeCallback();
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(answer(getIntent().getIntExtra("function_code", 0)));
			}
		});
		setContentView(ok);
	}

	@Override
	public void onBackPressed() {
		finishWith("{\"errno\":-1,\"error_code\":-1}");
	}

	/**
	 * The answer of OK: a new token for login (257) and switch account (258), unpaid for pay
	 * (1025), plain success for the rest.
	 */
	protected String answer(int functionCode) {
		switch (functionCode) {
		case 257:
		case 258:
			return "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
		case 1025:
			return "{\"error_code\":-1}";
		default:
			return "{\"errno\":0}";
		}
	}

	private void finishWith(String data) {
		if (mCallback != null) {
			mCallback.onFinished(data);
			mCallback = null;
		}
		finish();
	}
}
