/*
 * Hosts the Sina Weibo authorization page passed in the "url" extra. When the page redirects to
 * the OAuth callback address, it hands that address to AccountActivity instead of loading it.
 */
package com.telberio.videoplus.ipai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.utils.Constants;

/**
 * 新浪微博页面：授权回调地址交回 AccountActivity
 */
public class SinaWebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sina_browser);
		WebView webView = (WebView) findViewById(R.id.sinaWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Every navigation is intercepted here; returning true after a manual loadUrl keeps all
		// pages inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix match, so the callback address with any query string attached
				// still counts.
				if (url.startsWith(Constants.SINA_WEIBO_OAUTH_CALLBACK)) {
					Intent intent = new Intent(SinaWebViewActivity.this, AccountActivity.class);
					intent.setData(Uri.parse(url));
					// CLEAR_TOP removes any screens above an existing AccountActivity, so the user
					// lands back on the account screen with the callback URI as its data.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
