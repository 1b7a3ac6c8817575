/*
 * Shows a community forum page inside a WebView under a title bar, reusing the online-booking
 * layout. MyWebViewClient keeps links inside the WebView. The hardware back key first walks back
 * through the page history, and the on-screen back button switches the main tab host to tab 0.
 */
package com.sun.tuituizu.tab;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.main.MainTabHelper;

public class ForumTabActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_online_activity);

        webview = (WebView) findViewById(R.id.zhuan_web);
        // 让WebView支持JavaScript脚本
        webview.getSettings().setJavaScriptEnabled(true);
        // 支持页面的viewport设置
        webview.getSettings().setUseWideViewPort(true);
        // 设置WebView将页面缩放到适合webview的大小

        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);// 设置支持缩放
        webview.getSettings().setSupportZoom(true);
        webview.loadUrl("http://tieba.baidu.com/f?kw=%E6%8E%A8%E6%8E%A8%E6%97%8F&fr=wwwt");
        // Without a client set, links the user follows would leave the app for an external
        // browser.
        webview.setWebViewClient(new MyWebViewClient());

        Button back = (Button) findViewById(R.id.app_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the tab host to index 0 rather than finishing this activity.
                MainTabHelper.getInstance().changeVIew(0);
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("社区");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果按下的是回退键且历史记录里确实还有页面
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void __show() {

    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing downpack are swallowed: returning true without loading them means
            // the tap does nothing.
            if (url.indexOf("downpack") == -1) {
                view.loadUrl(url);
            }

            return true;
        }
    }

}
