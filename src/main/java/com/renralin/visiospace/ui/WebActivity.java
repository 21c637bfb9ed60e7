/*
 * Opens a web page in a WebView with JavaScript enabled, under the shared title bar.
 */
package com.renralin.visiospace.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralin.visiospace.R;

/**
 * Shows the web page given by the extra web_address, titled by web_title.
 */
public class WebActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		String title = getIntent().getStringExtra("web_title");
		// A missing or empty title falls back to the default pano title.
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.web_pano_default_title);
		}
		// Called after setContentView because initTitleBar looks up views in this layout.
		initTitleBar(title);

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view, not in a browser.
		webview.setWebViewClient(new WebViewClient());
		// The address comes from the intent as it is; there is no default or check here.
		webview.loadUrl(getIntent().getStringExtra("web_address"));
	}
}
