package com.belrimex.vberhkuser.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrimex.base.BaseActivity;

/**
 * 网页界面
 * Loads the "url" extra in a WebView under the "title" extra. The ad click in MainActivity sends
 * no title; the title bar then stays empty.
 */
public class WebActivity extends BaseActivity {

	private WebView wv_web;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setBack(null);
		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);
		wv_web = (WebView) findViewById(R.id.wv_web);
		wv_web.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView rather than in a browser.
		wv_web.setWebViewClient(new WebViewClient());
		wv_web.loadUrl(getIntent().getStringExtra("url"));
	}
}
