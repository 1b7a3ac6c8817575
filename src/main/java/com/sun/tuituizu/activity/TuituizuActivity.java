/*
 * Shows one news item: its id comes from the "ContentId" intent extra and is posted to
 * mobile/zixun/item/{id}. The JSON reply is parsed in the HTTP callback and handed to a Handler as
 * a Message. The handler wraps the content in a body element and loads it into the WebView, or
 * loads a URL for what 2. A progress dialog opened in onCreate is closed by the handler on every
 * message, so each path of downLoadJson sends one.
 */
package com.sun.tuituizu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TuituizuActivity extends BaseActivity {
	private  ProgressDialog  progressDialog ;
	/**
	 * What code for content ready to render; 2 means the object is a URL, and 3 is used for
	 * errors.
	 */
	protected static final int SUCCESS = 1;
	private WebView webview;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String data = (String) msg.obj ;
			if(msg.what == SUCCESS){
				StringBuilder sb=new StringBuilder();
			    sb.append("<body>");
			    sb.append(data);
			    sb.append("</body>");
				// A null base URL means relative links in the content have no base to resolve
				// against.
				webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
			}else if(msg.what==2){
				webview.loadUrl(data);
			}
			// Runs for every what value, so error messages with no payload still close the dialog.
			progressDialog.dismiss();



		};
	};
	private String id;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_online_activity);

		webview = (WebView) findViewById(R.id.zhuan_web);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new MyWebViewClient()); //设置WebViewClient类

		// Read before downLoadJson because the request path is built from it.
		id = getIntent().getStringExtra("ContentId");
		Log.v("TAG", "------TuituizuActivity--:" + id);

		((TextView) findViewById(R.id.tv_title)).setText("资讯");

		// Indeterminate and not cancellable, so it stays until the handler dismisses it.
		progressDialog = ProgressDialog.show(this, "", "请稍候...",true, false);

		downLoadJson();
		((Button) findViewById(R.id.app_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void downLoadJson() {
		(new HttpUtils()).post(this, "mobile/zixun/item/" + id, new RequestParams(), new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onSuccess(String result) {
				try {

					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					Message msg = Message.obtain();

					if (errcode == 0){
						// The HTML is taken from data.content; a missing key throws JSONException
						// and goes to the catch below.
						String content = ret.getJSONObject("data").getString("content");
						msg.obj = content;
						msg.what = SUCCESS;
					}else{
 						// Any what other than 1 or 2 only dismisses the dialog and leaves the
 						// WebView blank.
 						msg.what = 3;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(TuituizuActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				// Sends the same error code so the progress dialog still closes after a network
				// failure.
				handler.sendEmptyMessage(3);
			}

		});


	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView's default handling: URLs without this substring are
			// loaded into the same view, and others are dropped.
			if (url.indexOf("snssdk143")==-1){
				view.loadUrl(url);
			}
			return true ;
		}
	}

	@Override
	public void __show() {
		
	}
}
