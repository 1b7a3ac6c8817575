/*
 * Web page screen that loads the "url" extra in a WebView with JavaScript and wide viewport
 * enabled. It shows the "title" extra as the heading, or the page's own title once loading
 * finishes if no title was given. The back key steps through the page history before it leaves the
 * screen.
 */
package com.sun.tuituizu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

/** The app's web page screen: shows the page of the "url" extra, titled "title" or by the page. */
public class WebViewActivity extends BaseActivity {
	private WebView webview;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header's back button calls onBackPressed directly, not through onKeyDown, so
				// it does not step back through the page history.
				onBackPressed();
			}
		});
		// This is null when the intent has no "title" extra, and onPageFinished checks that null
		// to decide whether to use the page title.
		mTitle = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(mTitle);
		webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mTitle == null) {
					((TextView) findViewById(R.id.tv_title)).setText(view.getTitle());
				}
			}
		});
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, the back key goes back one page and the event is
		// consumed. Only at the first page does the activity handle back itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void __show() {
	}
}
