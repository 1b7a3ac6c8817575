/*
 * Shows the rules page bundled in the app's assets in a WebView, with a back button that acts like
 * the system back key.
 */
package com.sun.tuituizu.question;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

public class QuestionRulesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruler_activity);
		
		Button _back = (Button) findViewById(R.id.app_back);
		_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the screen the same way the system back key does.
				onBackPressed();
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/rulers.html");
	}

	/**
	 * Nothing needs refreshing when the base class calls __show, so the body is left empty.
	 */
	@Override
	public void __show() {
		
	}
}
