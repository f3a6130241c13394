/*
 * Web page screen: loads the intent's url extra with JavaScript on, keeps navigation inside the
 * view, and shows each reported page title in the title bar.
 */
package com.zh.woju.pub.extendsclass;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zh.woju.R;

/**
 * 网页界面，地址为 Intent 的 "url"，标题为网页的标题
 */
public class BaseWebActivity extends MyActivity {
	private WebView webView;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_base_web);
	}

	@Override
	public void initModule() {
		setBackButton();
		webView = (WebView) findViewById(R.id.base_web_webview);
	}

	@Override
	public void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links in this view instead of passing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setMyTitle(title);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void setSpecialListener() {

	}
}
