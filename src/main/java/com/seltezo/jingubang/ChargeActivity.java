/*
 * Displays a web page, taken from the launching intent's "url" extra, in a WebView with JavaScript
 * on, and keeps every followed link inside that view. Because every key press is consumed, the
 * on-screen button is the way out; it finishes with RESULT_CANCELED.
 */
package com.seltezo.jingubang;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class ChargeActivity extends Activity {
	private WebView mWebView   = null;
	private Button mBtn        = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_layout);
		initViews();
	}
	
	private void initViews() {
		String url = getIntent().getStringExtra("url");
		mBtn = (Button)findViewById(R.id.charge_btn);
	
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mWebView = (WebView)findViewById(R.id.charge_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.setWebViewClient(new RechargeWebViewClient());
		mWebView.loadUrl(url);	
	}

	/**
	 * Returns true for every key, Back included, so no key press closes the page or reaches the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Do nothing
		return true;
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}

	private class RechargeWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps navigation inside this
			// WebView instead of handing the link to another app.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
