/*
 * Shows the paid ticket's verification code, play date, rules, place and refund terms from the
 * "order" extra sent by TicketPayActivity. The close and buy buttons either open
 * TicketListActivity, when the buy type is 2, or broadcast close actions to the pay, booking,
 * detail and order-list screens; both then finish. The detail button opens
 * TicketOrderDetailActivity with the same order.
 */
package com.sun.tuituizu.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.OrderInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;

public class TicketPayResultActivity extends BaseActivity implements View.OnClickListener {

	private OrderInfo mOrderInfo;
	private int mType = 1;
	private int mBuyType = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_pay_result_activity);
		mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("order");
		// Both type and buyType fall back to 1 when the extra is absent.
		mType = getIntent().getIntExtra("type", 1);
		mBuyType = getIntent().getIntExtra("buyType", 1);

		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.btn_detail).setOnClickListener(this);
		// With the back button hidden, the screen's own buttons and the system back key are the
		// ways out.
		findViewById(R.id.app_back).setVisibility(View.GONE);

		updateUI();
	}

	/**
	 * mOrderInfo must be set; if the "order" extra is missing, the first getter call throws
	 * NullPointerException.
	 */
	private void updateUI() {
		((TextView) findViewById(R.id.tv_verificationCode)).setText(mOrderInfo.getVerificationCode());
		((TextView) findViewById(R.id.tv_declare)).setText(mOrderInfo.getSecdeclare());
		((TextView) findViewById(R.id.tv_playdate)).setText(mOrderInfo.getPlayDate());
		((TextView) findViewById(R.id.tv_rdate)).setText(mOrderInfo.getT_DateLimit());
		((TextView) findViewById(R.id.tv_secrulespark)).setText(mOrderInfo.getSecrulespark());
		((TextView) findViewById(R.id.tv_place)).setText(mOrderInfo.getTicketplace());
		((TextView) findViewById(R.id.tv_refundrules)).setText(mOrderInfo.getSecrefundticket());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
		case R.id.btn_buy:
			// TicketPayActivity sends buy type 1 for an existing order, so paying an existing
			// order always takes the broadcast branch.
			if (mBuyType == 2) {
				startActivity(new Intent(TicketPayResultActivity.this, TicketListActivity.class));
			} else {
				// Each broadcast closes whichever screen has registered for that action;
				// TicketPayActivity finishes on the first one.
				Intent cancel = new Intent();
				cancel.setAction(TicketPayActivity.BROADCAST_CLOSE_PAY_ACTIVITY);
				sendBroadcast(cancel);

				cancel = new Intent();
				cancel.setAction("com.tuituizu.BROADCAST_CLOSE_BOOK_ACTIVITY");
				sendBroadcast(cancel);

				cancel = new Intent();
				cancel.setAction("com.tuituizu.BROADCAST_CLOSE_DETAIL_ACTIVITY");
				sendBroadcast(cancel);

				cancel = new Intent();
				cancel.setAction("com.tuituizu.BROADCAST_CLOSE_ORDER_LIST_ACTIVITY");
				sendBroadcast(cancel);
			}
			finish();
			break;
		case R.id.btn_detail: {
			Intent intent = new Intent(this, TicketOrderDetailActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("order", mOrderInfo);
			intent.putExtras(b);
			startActivity(intent);
		}
			break;
		}
	}

	@Override
	public void __show() {
	}
}
