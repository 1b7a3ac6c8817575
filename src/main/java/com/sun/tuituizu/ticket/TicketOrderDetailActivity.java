/*
 * Shows one ticket order passed in under the "order" extra, and lets the user expand its details,
 * call the service number, delete the order, or go on to pay or refund depending on its mark.
 * onCreate reads the order, and updateUI fills every view and attaches the click listeners, which
 * onClick then routes. The pay and refund screens are started for a result, and onActivityResult
 * updates both the order's mark and the action button when they return RESULT_OK. Deletion posts
 * to the server and, on success, puts the order in this screen's result before closing.
 */
package com.sun.tuituizu.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.OrderInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult, so that onActivityResult can tell whether
     * the refund screen or the pay screen returned.
     */
    private static int REQUEST_REFUND = 1;
    private static int REQUEST_PAY = 2;

    /**
     * The order shown on this screen. Its mark picks the action button's label and what a click
     * does, and it is changed in place after a pay or refund succeeds.
     */
    private OrderInfo mOrderInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ticket_order_detail_activity);
        // Needs an extras bundle holding a Serializable OrderInfo under "order". updateUI
        // dereferences it without checks.
        mOrderInfo = (OrderInfo) getIntent().getExtras().getSerializable("order");
        updateUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                this.onBackPressed();
                break;
            case R.id.btn_detail: {
                View layout_detail = findViewById(R.id.layout_detail);
                ImageView image = (ImageView) this.findViewById(R.id.img_arrow);
                // Puts the pivot at the arrow's centre so the rotation turns it in place.
                image.setPivotX(image.getWidth() / 2);
                image.setPivotY(image.getHeight() / 2);
                // Toggles the panel. A hidden detail panel is shown with the arrow turned to 90
                // degrees, and a shown one is hidden with the arrow back at 0.
                if (layout_detail.getVisibility() == View.GONE) {
                    layout_detail.setVisibility(View.VISIBLE);
                    image.animate().setDuration(200).rotation(90);
                } else {
                    layout_detail.setVisibility(View.GONE);
                    image.animate().setDuration(200).rotation(0);
                }
            }
            break;
            case R.id.btn_refund:
                // One button serves several marks. Mark 1 opens the pay screen, mark 2 the refund
                // screen, and mark 4 only shows a waiting toast. Any other mark does nothing here,
                // and updateUI hides the button for marks other than 1, 2, 4 and 5.
                if (mOrderInfo.getMark() == 1) {
                    Intent intent = new Intent(TicketOrderDetailActivity.this,
                            TicketPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", mOrderInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_PAY);
                } else if (mOrderInfo.getMark() == 2) {
                    Intent intent = new Intent(TicketOrderDetailActivity.this, TicketOrderRefundActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", mOrderInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_REFUND);
                } else if (mOrderInfo.getMark() == 4) {
                    Toast.makeText(TicketOrderDetailActivity.this, "您的退款正在审核中，请耐心等待！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_tel: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                // Dashes are kept in the displayed number but stripped from the tel: URI.
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call.
                alertBuilder.setMessage("是否拨打电话" + AppApplication.SERVICE_TEL_NUMBER + "？")
                        .setPositiveButton("立刻拨打", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + AppApplication.SERVICE_TEL_NUMBER.replace("-", "")));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alertBuilder.create().show();
            }
            break;
            case R.id.btn_delete: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage("是否删除订单？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the positive button sends the server request; cancel just
                                // closes the dialog.
                                deleteOrder();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alertBuilder.create().show();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful returns change state. The other fields set by updateUI are not
        // refreshed.
        if (resultCode == RESULT_OK) {
            // After a refund request the order moves to mark 4 and the button is hidden.
            if (requestCode == REQUEST_REFUND) {
                ((Button) findViewById(R.id.btn_refund)).setText("退款中");
                mOrderInfo.setMark(4);
                findViewById(R.id.btn_refund).setVisibility(View.GONE);
            } else if (requestCode == REQUEST_PAY) {
                ((Button) findViewById(R.id.btn_refund)).setText("退款");
                // After payment the order becomes mark 2, so the next press of the same button
                // opens the refund screen.
                mOrderInfo.setMark(2);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void updateUI() {
        ((TextView) findViewById(R.id.tv_ticket_name)).setText(mOrderInfo.getSceneryName() + mOrderInfo.getTicketsName());
        // Mark 1 shows the fees amount; every other mark shows the paid amount.
        if (mOrderInfo.getMark() == 1) {
            ((TextView) findViewById(R.id.tv_pay_count)).setText(String.format("￥%s", mOrderInfo.getFeesCount()));
        } else {
            ((TextView) findViewById(R.id.tv_pay_count)).setText(String.format("￥%s", mOrderInfo.getPayCount()));
        }
        ((TextView) findViewById(R.id.tv_playdate)).setText(mOrderInfo.getPlayDate());
        ((TextView) findViewById(R.id.tv_secrulespark)).setText(mOrderInfo.getSecrulespark());
        ((TextView) findViewById(R.id.tv_place)).setText(mOrderInfo.getPlace());
        ((TextView) findViewById(R.id.tv_rdate)).setText(mOrderInfo.getT_DateLimit());
        ((TextView) findViewById(R.id.tv_raddress)).setText(mOrderInfo.getTicketplace());
        // A code equal to the literal string "null" is shown as blank.
        if (mOrderInfo.getVerificationCode().equals("null")) {
            ((TextView) findViewById(R.id.tv_verificationCode)).setText("");
        } else {
            ((TextView) findViewById(R.id.tv_verificationCode)).setText(mOrderInfo.getVerificationCode());
        }
        ((TextView) findViewById(R.id.tv_secrefundticket)).setText(mOrderInfo.getSecrefundticket());
        ((TextView) findViewById(R.id.tv_content)).setText(mOrderInfo.getT_containarticle());

        // The unused count is total minus used minus refunded. For example, quantity 5,
        // trueQuantity 2 and falseQuantity 1 give 已使用 2, 未使用 2, 已退款 1.
        String text = String.format("已使用：%d张\n未使用：%d张\n已退款：%d张",
                mOrderInfo.getTrueQuantity(),
                mOrderInfo.getQuantity() - mOrderInfo.getTrueQuantity() - mOrderInfo.getFalseQuantity(),
                mOrderInfo.getFalseQuantity()
        );
        Button btn_refund = (Button) findViewById(R.id.btn_refund);
        // Case order does not matter in a Java switch, so default covers every mark other than 1,
        // 2, 4 and 5 even though it is listed before 4. Mark 1 also replaces the counts with all
        // zeros.
        switch (mOrderInfo.getMark()) {
            case 1:
                btn_refund.setText("付款");
                text = "已使用：0张\n未使用：0张\n已退款：0张";
                break;
            case 2:
                btn_refund.setText("退款");
                break;
            default:
                btn_refund.setVisibility(View.GONE);
                break;
            case 4:
                btn_refund.setText("退款中");
                break;
            case 5:
                btn_refund.setText("已退款");
                break;
        }
        ((TextView) findViewById(R.id.tv_quantity)).setText(text);

        ((TextView) findViewById(R.id.tv_order_id)).setText(mOrderInfo.getId());
        ((TextView) findViewById(R.id.tv_bookdate)).setText(mOrderInfo.getBookdate());
        ((TextView) findViewById(R.id.tv_SceneryName)).setText(mOrderInfo.getSceneryName());
        ((ImageView) findViewById(R.id.img_arrow)).setRotation(90);
        // Listeners are attached after the views are filled, and each id is routed through
        // onClick.
        this.findViewById(R.id.btn_detail).setOnClickListener(this);
        this.findViewById(R.id.layout_tel).setOnClickListener(this);
        this.findViewById(R.id.btn_refund).setOnClickListener(this);
        this.findViewById(R.id.btn_delete).setOnClickListener(this);
        this.findViewById(R.id.app_back).setOnClickListener(this);
    }

    /**
     * 删除订单
     */
    private void deleteOrder() {
        // Posts the order id to the delete endpoint. The response must be JSON with errcode and
        // errmsg; a missing key lands in the JSONException branch.
        RequestParams rp = new RequestParams();
        rp.put("id", mOrderInfo.getId());
        HttpUtils http = new HttpUtils();
        http.post(this, "mobile/SceneryOrder/delect", rp, new HttpUtils.HttpCompletionHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");
                    String errmsg = ret.getString("errmsg");
                    // errcode 0 puts the order into the result intent with RESULT_OK and finishes
                    // the screen.
                    if (errcode == 0) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order", mOrderInfo);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        TicketOrderDetailActivity.this.finish();
                    }
                    // The server's errmsg is toasted on success and failure alike, because
                    // finish() does not stop this line from running.
                    Toast.makeText(TicketOrderDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TicketOrderDetailActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                // A connection failure only shows a toast, and the order stays on screen.
                Toast.makeText(TicketOrderDetailActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Overrides a BaseActivity hook with an empty body.
     */
    @Override
    public void __show() {
    }
}
