/*
 * Lets the user pick how many of an order's remaining tickets to refund, shows the resulting fee,
 * and sends the refund request. onCreate wires the buttons, reads the order from the "order" extra
 * and computes a per-ticket price. updateUI then fills the header fields and the first fee. The
 * minus and plus buttons go through updateFee, which keeps the count between 1 and the number of
 * unused tickets. refund posts that count and sets RESULT_OK on success, which
 * TicketOrderDetailActivity reads to mark the order 4. A collapsible WebView shows the order's
 * Secrefundticket HTML.
 */
package com.sun.tuituizu.ticket;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.OrderInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketOrderRefundActivity extends BaseActivity implements View.OnClickListener {

    private OrderInfo mOrderInfo;
    /**
     * Per-ticket price, equal to fees divided by quantity. For example, "100.00" over 4 tickets
     * gives 25.0.
     */
    private double mPrice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ticket_refund_activity);
        findViewById(R.id.btnDec).setOnClickListener(this);
        findViewById(R.id.btnInc).setOnClickListener(this);
        this.findViewById(R.id.layout_xuzhi).setOnClickListener(this);
        findViewById(R.id.app_back).setOnClickListener(this);
        findViewById(R.id.btn_refund).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_number)).setEnabled(false);
        mOrderInfo = (OrderInfo) getIntent().getExtras().getSerializable("order");
        // Uses double division. parseDouble throws NumberFormatException on a non-numeric fee, and
        // quantity 0 gives an infinite or NaN price.
        mPrice = Double.parseDouble(mOrderInfo.getFeesCount()) / mOrderInfo.getQuantity();
        updateUI();
    }


    private void updateUI() {
        ((TextView) findViewById(R.id.tvTitle)).setText(mOrderInfo.getSceneryName());
        ((TextView) findViewById(R.id.tv_bookingpeople)).setText(mOrderInfo.getBookingpeople());
        ((TextView) findViewById(R.id.tv_bookingmobile)).setText(mOrderInfo.getBookingmobile());
        ((TextView) findViewById(R.id.tv_order_id)).setText(mOrderInfo.getId());
        // Step 0 validates and prices whatever count the field already holds, without rewriting
        // it.
        updateFee(0);
    }

    private void updateFee(int step) {
        EditText edt = (EditText) findViewById(R.id.edt_number);
        // An empty field leaves both the count and the fee untouched.
        if (edt.getText().toString().equals("")) {
            return;
        }
        int number = Integer.parseInt(edt.getText().toString());
        number += step;
        // The upper bound is the number of unused tickets. For example, quantity 5, trueQuantity 2
        // and falseQuantity 1 allow 1 to 2, so pressing plus at 2 computes 3 and returns, leaving
        // the field and fee as they were.
        if (number < 1 || number > mOrderInfo.getQuantity() - mOrderInfo.getTrueQuantity() - mOrderInfo.getFalseQuantity()) {
            return;
        }
        // Only a real step writes back to the field. The fee below is then, for example, 2 × 25.0
        // → ￥50.00.
        if (step != 0) {
            edt.setText(String.valueOf(number));
        }
        ((TextView) findViewById(R.id.tv_fee)).setText(String.format("￥%.2f", number * mPrice));
    }


    private void refund() {
        RequestParams rp = new RequestParams();
        rp.put("id", mOrderInfo.getId());
        // The count is sent as the field's raw text.
        rp.put("RefundQuantity", ((EditText) findViewById(R.id.edt_number)).getText().toString());
        HttpUtils http = new HttpUtils();
        http.post(this, "mobile/SceneryOrder/falseSceneryOrder", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    String errmsg = ret.getString("errmsg");
                    // errcode 0 sets RESULT_OK and finishes the screen. The errmsg toast still
                    // shows either way.
                    if (errcode == 0) {
                        setResult(RESULT_OK);
                        TicketOrderRefundActivity.this.finish();
                    }
                    Toast.makeText(TicketOrderRefundActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TicketOrderRefundActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(TicketOrderRefundActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                this.onBackPressed();
                break;
            case R.id.btnDec:
                updateFee(-1);
                break;
            case R.id.btnInc:
                updateFee(1);
                break;
            case R.id.layout_xuzhi:
                updateXuzhi();
                break;
            case R.id.btn_refund:
                refund();
                break;
        }
    }

    private void updateXuzhi() {
        ImageView image = (ImageView) this.findViewById(R.id.img_arrow);
        image.setPivotX(image.getWidth() / 2);
        image.setPivotY(image.getHeight() / 2);
        WebView webView = (WebView) findViewById(R.id.webView);
        // If collapsed, loads the HTML and expands with the arrow at 90 degrees; if expanded,
        // collapses and turns the arrow back. The content is reloaded on every expand.
        if (webView.getVisibility() == View.GONE) {
            image.animate().setDuration(200).rotation(90);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(new MyWebViewClient());
            // Uses a null base URL and null history URL; the fragment is wrapped in a body tag and
            // loaded as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, "<body>" + mOrderInfo.getSecrefundticket() + "</body>", "text/html", "UTF-8", null);
            webView.setVisibility(View.VISIBLE);
        } else {
            image.animate().setDuration(200).rotation(0);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void __show() {
    }

    /**
     * Keeps link navigation inside this WebView: returning true after loadUrl stops the system
     * from handing the URL to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

}
