/*
 * Shows the app's registration page in an embedded WebView with two share buttons below it, and
 * shares that page's link with a fixed title, text and image. The "type" intent extra picks the
 * share channels: 1 sets up WeChat friend and Moments, and any other value sets up QQ friend and
 * Qzone. The same mType value decides both the button labels in onCreate and the targets in
 * onClick. This activity is the share callback, and it closes with RESULT_OK once a share
 * completes.
 */
package com.sun.tuituizu.invite;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.ShareUtils;
import com.valnevex.lib.baseworld.activity.BaseActivity;

import java.util.HashMap;

public class ShareByHtml5Activity extends BaseActivity implements View.OnClickListener,
        PlatformActionListener {

    @Override
    public void __show() {
    }

    private WebView webview;

    /**
     * Holds the "type" extra; 1 selects WeChat, and every other value, including the default 0,
     * selects QQ.
     */
    private int mType = 0;

    private static final String HTML5_URL = "http://m.companion-app.example/Account/Register";
    private static final String SHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com" +
            ".sun.tuituizu";
    private static final String SHARE_CONTENT = "邂逅浪漫 随梦前行";
    private static final String SHARE_IMAGE_URL = "http://cdn.companion-app" +
            ".example/image/20171130/102447/0e2d6f";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_by_html5_activity);

        // Falls back to 0 when the caller sets no "type" extra, so the QQ layout is shown.
        mType = this.getIntent().getIntExtra("type", 0);

        // The labels set here must stay in step with the branches in onClick, which test the same
        // value to choose the platform.
        if (mType == 1) {
            ((ImageView) findViewById(R.id.imgShare1)).setImageResource(R.drawable
                    .wechat_question_icon);
            ((TextView) findViewById(R.id.tvShare1)).setText("分享给好友");
            ((ImageView) findViewById(R.id.imgShare2)).setImageResource(R.drawable.share_pengyou);
            ((TextView) findViewById(R.id.tvShare2)).setText("分享至朋友圈");
        } else {
            ((ImageView) findViewById(R.id.imgShare1)).setImageResource(R.drawable
                    .qq_question_icon);
            ((TextView) findViewById(R.id.tvShare1)).setText("分享给QQ好友");
            ((ImageView) findViewById(R.id.imgShare2)).setImageResource(R.drawable.share_qzone);
            ((TextView) findViewById(R.id.tvShare2)).setText("分享至QQ空间");
        }

        webview = (WebView) findViewById(R.id.webView1);
        webview.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode make the page scale to fit the screen width.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);//设置显示缩放按钮

        webview.getSettings().setSupportZoom(true);   //支持缩放
        // Without a custom client, tapping a link could hand the URL to an external browser
        // instead of this view.
        webview.setWebViewClient(new MyWebViewClient());

        webview.loadUrl(HTML5_URL);

        findViewById(R.id.btn_share1).setOnClickListener(this);
        findViewById(R.id.btn_share2).setOnClickListener(this);
        findViewById(R.id.app_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                super.onBackPressed();
                break;
            case R.id.btn_share1:
                if (mType == 1) {
                    // The first button is labelled for friends, so it calls weixin2, while the
                    // Moments button calls weixin.
                    ShareUtils.weixin2(this, "结伴旅游", SHARE_CONTENT, HTML5_URL,
                            SHARE_IMAGE_URL, this);
                } else {
                    ShareUtils.qq(this, "结伴旅游", SHARE_CONTENT, HTML5_URL, SHARE_IMAGE_URL,
                            this);
                }
                break;
            case R.id.btn_share2:
                if (mType == 1) {
                    ShareUtils.weixin(this, "结伴旅游", SHARE_CONTENT, HTML5_URL,
                            SHARE_IMAGE_URL, this);
                } else {
                    ShareUtils.qzone(this, "结伴旅游", SHARE_CONTENT, HTML5_URL,
                            SHARE_IMAGE_URL, this);
                }
                break;
        }
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link into this same view and returns true, so navigation stays inside the
            // embedded page.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only a completed share reports RESULT_OK to the caller and closes the screen.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Errors and cancellations do nothing, so the screen stays open and the user can try again.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
