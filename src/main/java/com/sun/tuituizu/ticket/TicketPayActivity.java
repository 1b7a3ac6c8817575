/*
 * Runs the checkout screen for a scenic-spot ticket, either for a new booking built from the
 * "info" ticket plus buyer extras or for an existing unpaid "order". It shows the amount and a
 * per-second countdown to a deadline 24 hours after opening or after booking. It lets the user
 * pick Alipay or WeChat Pay and, on confirm, posts the order to the server, whose reply is handed
 * to the chosen payment SDK. Both payment paths end in checkOrder, which queries the order until
 * its mark is 2 and then opens TicketPayResultActivity. mPaying and the clickable state of btn_ok
 * are locked together before a request and released together on the failure paths, so a new
 * attempt can start.
 */
package com.sun.tuituizu.ticket;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.OrderInfo;
import com.sun.tuituizu.model.TicketItemInfo;
import com.sun.tuituizu.model.UserInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.DateUtils;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.NetworkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key in the "config" preferences under which the chosen payment type is saved on confirm.
	 */
	private static String kPayType = "pay_type";
	private int mQuantity;
	private String mIdCard;
	private String mName;
	private String mMobile;
	private String mPlayDate;
	private TicketItemInfo mTicketInfo;
	private OrderInfo mOrderInfo;
	private boolean mPaying = false;
	private String mOrderId;
	private int mType; // 1 alipay 2 weixin
	/**
	 * Payment deadline in Unix seconds, compared with the current time in seconds by onClick and
	 * by the countdown runnable.
	 */
	private long mEndStamp;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, String> result = (Map<String, String>) msg.obj;
			String resultInfo = result.get("result");
			String resultStatus = result.get("resultStatus");
			// 判断resultStatus 为“9000”则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				checkOrder();
			} else {
				// 判断resultStatus 为非“9000”则代表可能支付失败
				Toast.makeText(TicketPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				// Unlock the button and clear the flag so the user can try paying again.
				findViewById(R.id.btn_ok).setClickable(true);
				mPaying = false;
			}
		}
	};

	/**
	 * Closes this screen when TicketPayResultActivity broadcasts BROADCAST_CLOSE_PAY_ACTIVITY.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Handles the WeChat result carried in the "code" extra of BROADCAST_PAY_COMPLETED; a missing
	 * extra reads as 0 and so is treated like success and goes to checkOrder.
	 */
	BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int code = intent.getIntExtra("code", 0);
			if (code == 0) {
				checkOrder();
				// Returning early keeps the button locked while the order is being confirmed.
				return;
			} else if (code == -2) {
				Toast.makeText(TicketPayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TicketPayActivity.this, String.format("支付失败(%d)", code), Toast.LENGTH_SHORT).show();
			}
			findViewById(R.id.btn_ok).setClickable(true);
			mPaying = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_pay_activity);

		mTicketInfo = (TicketItemInfo) getIntent().getSerializableExtra("info");
		mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("order");
		double payCount;

		// New booking: the deadline is 24 hours from now, and "quantity" arrives as a string, so a
		// missing or non-numeric value throws NumberFormatException here.
		if (mOrderInfo == null) {
			mEndStamp = System.currentTimeMillis() / 1000 + 24 * 3600;
			mQuantity = Integer.parseInt(getIntent().getStringExtra("quantity"));
			mIdCard = getIntent().getStringExtra("idcard");
			mName = getIntent().getStringExtra("name");
			mMobile = getIntent().getStringExtra("mobile");
			mPlayDate = getIntent().getStringExtra("playdate");

			// Buy type 1 charges the discount price and any other type the conductor price; e.g. a
			// price of 35.5 with quantity 2 gives 71.0, shown as "￥71.00".
			if (mTicketInfo.getBuyType() == 1) {
				payCount = mTicketInfo.getDiscountPrice() * mQuantity;
			} else {
				payCount = mTicketInfo.getConductorPrice() * mQuantity;
			}
			((TextView) findViewById(R.id.tv_name)).setText(mTicketInfo.getName());
		} else {
			// Existing order: the deadline is 24 hours after the booking time parsed with
			// "yyyy-MM-dd HH:mm", and the amount comes from the order's fee string.
			mEndStamp = DateUtils.getStamp(mOrderInfo.getBookdate(), "yyyy-MM-dd HH:mm") / 1000 + 24 * 3600;
			payCount = Float.parseFloat(mOrderInfo.getFeesCount());
			((TextView) findViewById(R.id.tv_name)).setText(mOrderInfo.getSceneryName());
		}

		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		sp.getInt(kPayType, 0);
		// Alipay is preselected each time the screen opens, matching the checked and unchecked
		// icons set below.
		mType = 1;
		((ImageView) findViewById(R.id.img_alipay)).setImageResource(R.drawable.ticket_pay_checked);
		((ImageView) findViewById(R.id.img_weixin)).setImageResource(R.drawable.ticket_pay_circle);

		((TextView) findViewById(R.id.tv_price)).setText(String.format("￥%.2f", payCount));
		((Button) findViewById(R.id.btn_ok)).setText(String.format("确认支付 ￥%.2f", payCount));

		findViewById(R.id.layout_weixin).setOnClickListener(this);
		findViewById(R.id.layout_alipay).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.app_back).setOnClickListener(this);

		// Both receivers are registered here and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_CLOSE_PAY_ACTIVITY);
		registerReceiver(receiver, intentFilter);

		IntentFilter weixinPayIntentFilter = new IntentFilter();
		weixinPayIntentFilter.addAction(TicketPayActivity.BROADCAST_PAY_COMPLETED);
		registerReceiver(weixinPayReceiver, weixinPayIntentFilter);

		// Starts the countdown; onDestroy removes the callback so it stops reposting after the
		// screen closes.
		handler.post(runnable);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(weixinPayReceiver);
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;

		case R.id.layout_weixin:
			mType = 2;
			((ImageView) (findViewById(R.id.img_weixin))).setImageResource(R.drawable.ticket_pay_checked);
			((ImageView) (findViewById(R.id.img_alipay))).setImageResource(R.drawable.ticket_pay_circle);
			break;

		case R.id.layout_alipay:
			mType = 1;
			((ImageView) (findViewById(R.id.img_alipay))).setImageResource(R.drawable.ticket_pay_checked);
			((ImageView) (findViewById(R.id.img_weixin))).setImageResource(R.drawable.ticket_pay_circle);
			break;

		case R.id.btn_ok:
			String command;

			// Refuses to pay once the deadline has passed; e.g. a deadline of 1000 with the time
			// now at 1001 gives -1, so the order is reported as expired.
			if (mEndStamp - System.currentTimeMillis() / 1000 <= 0) {
				Toast.makeText(this, "订单已经失效！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Blocks a second payment while one request or SDK call is still in flight.
			if (mPaying) {
				Toast.makeText(this, "正在支付中，请稍候……", Toast.LENGTH_SHORT).show();
				break;
			}
			mPaying = true;
			findViewById(R.id.btn_ok).setClickable(false);

			SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(kPayType, mType);
			editor.commit();

			RequestParams rp = new RequestParams();
			// An existing order sends only its id to the "tw" endpoints; a new booking sends the
			// full booking details, with transactionStatus carrying the payment type, 1 or 2.
			if (mOrderInfo != null) {
				rp.put("id", mOrderInfo.getId());
				if (mType == 1)
					command = "mobile/SceneryOrder/setSceneryOrdertw"; // 支付宝
				else
					command = "mobile/SceneryOrder/TencentSceneryOrdertw";
			} else {
				rp.put("sceneryId", mTicketInfo.getSceneryId());
				rp.put("ticketsId", mTicketInfo.getId());
				rp.put("userId", UserInfo.user_id);
				rp.put("quantity", mQuantity);
				rp.put("bookingpeople", mName);
				rp.put("bookingmobile", mMobile);
				rp.put("playDate", mPlayDate);
				if (mTicketInfo.getBuyType() == 1) {
					rp.put("ticketsType", "DiscountPrice");
				} else {
					rp.put("ticketsType", "ConductorPrice");
				}
				rp.put("transactionStatus", mType);
				rp.put("ip", NetworkUtils.getIpAddress(this));

				if (mType == 1)
					command = "mobile/SceneryOrder/setSceneryOrder"; // 支付宝
				else
					command = "mobile/SceneryOrder/TencentSceneryOrder"; // 微信
			}

			if (mType == 1)
				payAlipay(rp, command);
			else if (mType == 2)
				payWeixin(rp, command);
			break;
		}
	}

	/**
	 * Posts the order to the server; on errcode 0 it keeps sceneryOrderId for checkOrder and
	 * passes alipayString to the Alipay SDK, while a nonzero errcode or bad JSON falls through and
	 * unlocks the button.
	 */
	private void payAlipay(RequestParams rp, String command) {
		new HttpUtils().post(this, command, rp, new HttpUtils.HttpCompletionHandler() {

			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					String errmsg = ret.getString("errmsg");
					if (errcode == 0) {
						JSONObject data = ret.getJSONObject("data");
						mOrderId = data.getString("sceneryOrderId");
						alipay(data.getString("alipayString"));
						// Returning here leaves the button locked; mHandler unlocks it when the
						// Alipay result is a failure.
						return; // 这里额外处理一下
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TicketPayActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
				}
				findViewById(R.id.btn_ok).setClickable(true);
				mPaying = false;
			}

			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				Toast.makeText(TicketPayActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
				findViewById(R.id.btn_ok).setClickable(true);
				mPaying = false;
			}
		});
	}

	/**
	 * Same flow as payAlipay, but the order id is read from "id" and the whole data object is
	 * turned into a WeChat pay request.
	 */
	private void payWeixin(RequestParams rp, String command) {
		new HttpUtils().post(this, command, rp, new HttpUtils.HttpCompletionHandler() {

			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					ret.getString("errmsg");
					if (errcode == 0) {
						JSONObject data = ret.getJSONObject("data");
						mOrderId = data.getString("id");
						weixin(data);
						return; // 这里额外处理一下
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TicketPayActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
				}
				findViewById(R.id.btn_ok).setClickable(true);
				mPaying = false;
			}

			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				Toast.makeText(TicketPayActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
				findViewById(R.id.btn_ok).setClickable(true);
				mPaying = false;
			}
		});
	}

	/**
	 * Queries the order by mOrderId; when its mark is 2 it opens the result screen and finishes.
	 * Any other mark, a nonzero errcode or a parse error sends the same query again at once, and
	 * only a connection failure unlocks the button.
	 */
	private void checkOrder() {
		RequestParams rp = new RequestParams();
		rp.put("id", mOrderId);
		new HttpUtils().post(this, "mobile/SceneryOrder/getSceneryOrder", rp, new HttpUtils.HttpCompletionHandler() {
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					ret.getString("errmsg");
					if (errcode == 0) {
						JSONObject data = ret.getJSONObject("data");
						OrderInfo order = new OrderInfo(data);
						if (order.getMark() == 2) {
							Intent intent = new Intent(TicketPayActivity.this, TicketPayResultActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("order", order);
							intent.putExtras(b);

							// A new booking passes type 1 and the ticket's own buy type; paying an
							// existing order passes type 2 and buy type 1, and also sets the
							// passed-in order to mark 2 with the server's pay count.
							if (mOrderInfo == null) {
								intent.putExtra("type", 1);
								intent.putExtra("buyType", mTicketInfo.getBuyType());
							} else { // pay again
								mOrderInfo.setMark(2);
								mOrderInfo.setPayCount(order.getPayCount());
								intent.putExtra("type", 2);
								intent.putExtra("buyType", 1);
							}

							startActivity(intent);
							finish();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TicketPayActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
				}
				// The order is not confirmed as paid yet, so the query is repeated.
				checkOrder();
			}

			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				Toast.makeText(TicketPayActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
				findViewById(R.id.btn_ok).setClickable(true);
				mPaying = false;
			}
		});
	}

	/**
	 * payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands its result map
	 * to mHandler.
	 */
	public void alipay(final String info) {
		String orderInfo = info;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(TicketPayActivity.this);
				Map<String, String> result = alipay.payV2(info, true);
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Builds the WeChat pay request from the server's fields, with packageValue fixed to
	 * "Sign=WXPay"; the outcome arrives later through BROADCAST_PAY_COMPLETED, and a missing field
	 * unlocks the button.
	 */
	private void weixin(JSONObject data) {
		try {
			IWXAPI msgApi = WXAPIFactory.createWXAPI(this, AppApplication.WXPay_APPID);
			PayReq request = new PayReq();
			request.appId = AppApplication.WXPay_APPID;
			request.partnerId = data.getString("mch_id");
			request.prepayId = data.getString("prepay_id");
			request.packageValue = "Sign=WXPay";
			request.nonceStr = data.getString("nonce_str");
			request.timeStamp = data.getString("timestamp");
			request.sign = data.getString("sign");
			msgApi.sendReq(request);
		} catch (Exception e) {
			e.printStackTrace();
			findViewById(R.id.btn_ok).setClickable(true);
			mPaying = false;
		}
	}

	@Override
	public void __show() {
	}

	Handler handler = new Handler();

	/**
	 * Splits the remaining seconds into hours and minutes and shows each as two digits, then
	 * reposts itself every 1000 ms; e.g. 86399 seconds gives h=23 and m=59, shown as 2, 3, 5, 9.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			long remain = mEndStamp - System.currentTimeMillis() / 1000;
			long h = remain / 3600;
			long m = (remain - h * 3600) / 60;

			((TextView) findViewById(R.id.tv_h1)).setText(String.valueOf((int) (h / 10)));
			((TextView) findViewById(R.id.tv_h2)).setText(String.valueOf(h % 10));
			((TextView) findViewById(R.id.tv_m1)).setText(String.valueOf((int) (m / 10)));
			((TextView) findViewById(R.id.tv_m2)).setText(String.valueOf(m % 10));

			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Action that TicketPayResultActivity broadcasts to close this screen.
	 */
	public static final String BROADCAST_CLOSE_PAY_ACTIVITY = "com.tuituizu.BROADCAST_CLOSE_PAY_ACTIVITY";
	/**
	 * Action that weixinPayReceiver listens for, with the WeChat result in the "code" extra.
	 */
	public static final String BROADCAST_PAY_COMPLETED = "com.tuituizu.BROADCAST_PAY_COMPLETED";
}
