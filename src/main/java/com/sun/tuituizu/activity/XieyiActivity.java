/*
 * Shows a page bundled in the app's assets inside a WebView, with a back button that acts like the
 * system back key.
 */
package com.sun.tuituizu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

public class XieyiActivity extends BaseActivity {

	@Override
	public void __show() {
		
	}
	
	@Override
	protected void  onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.xieyi_activity);
	   ((Button)findViewById(R.id.app_back)).setOnClickListener(new View.OnClickListener() {

		  @Override
		  public void onClick(View v) {
		   onBackPressed();
		  }
	   });

	  ((WebView)findViewById(R.id.webView1)).loadUrl("file:///android_asset/xieyi.html");
	 }
}
