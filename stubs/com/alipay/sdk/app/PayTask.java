package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in for Alipay's payment task (not served; a payment service cannot be had):
 * every payment answers unpaid, with the result Alipay gives for an order payment that
 * failed (resultStatus 4000). Nothing here can make an order paid.
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "订单支付失败");
		return result;
	}
}
