/*
 * Shows an online ticket-booking page in a WebView. onCreate reads the "type" extra, defaulting to
 * 1, and getUrl then asks the server for the page addresses and loads the chosen one. Links tapped
 * inside the page load in the same WebView through MyWebViewClient, except for one fixed address,
 * which is skipped.
 */
package com.sun.tuituizu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookOnLineActivity extends BaseActivity {
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_online_activity);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText("在线订票");
        // Set before getUrl runs because the response handler reads mType.
        mType = getIntent().getIntExtra("type", 1);
        getUrl();

        Button btnBack = (Button) findViewById(R.id.app_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Fetches the booking url ("url" for type 1, "lineurl" otherwise) and loads it in the web view.
     */
    private void getUrl() {
        RequestParams rp = new RequestParams();
        HttpUtils hu = new HttpUtils();
        String addr = "buy/piao/url";
        hu.post(this, addr, rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    String url = "";
                    JSONObject dataJbObj = jb.optJSONObject("data");
                    // A missing data object or a missing key leaves url empty, since optString
                    // returns "" for an absent key, and then no page is loaded at all.
                    if (dataJbObj != null) {
                        if (mType == 1) {
                            url = dataJbObj.optString("url");
                        } else {
                            url = dataJbObj.optString("lineurl");
                        }
                    }
                    if (!url.equals("")) {
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }

                        // The web view is set up only once a usable url exists. A wide viewport
                        // together with overview mode shows the page zoomed out to the screen
                        // width, with pinch zoom allowed.
                        WebView mWebView = (WebView) findViewById(R.id.zhuan_web);
                        mWebView.getSettings().setJavaScriptEnabled(true);
                        mWebView.getSettings().setUseWideViewPort(true);
                        mWebView.getSettings().setLoadWithOverviewMode(true);
                        mWebView.getSettings().setBuiltInZoomControls(true);
                        mWebView.getSettings().setSupportZoom(true);
                        mWebView.loadUrl(url);
                        mWebView.setWebViewClient(new MyWebViewClient());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failure is only logged, so no page is loaded and the user gets no message.
                throwable.printStackTrace();
            }
        });
    }


    @Override
    public void __show() {

    }

    /**
     * Returning true for every url tells WebView that the app handled the navigation, so links
     * load in this view through loadUrl instead of leaving the app. The one excluded address is
     * simply dropped, and the current page stays.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.equals("http://m.9797u.cn/Scenery/NaN")) {

                view.loadUrl(url);

            }

            return true;
        }
    }
}
