/*
 * Receives the payment SDK's callback. The API object, created with the app's pay id, parses the
 * launching intent and calls onResp. For a pay response, onResp broadcasts the result code to the
 * ticket payment screen and closes this activity.
 */
package com.sun.tuituizu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.ticket.TicketPayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, AppApplication.WXPay_APPID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current when this activity is reused, before handleIntent
		// dispatches the new result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/** 微信支付结果：通知支付页面 */
	@Override
	public void onResp(BaseResp resp) {
		// Other response types are ignored and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			sendBroadcast(new Intent(TicketPayActivity.BROADCAST_PAY_COMPLETED).putExtra("code", resp.errCode));
			finish();
		}
	}
}
