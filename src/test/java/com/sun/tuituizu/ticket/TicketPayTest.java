/*
 * Drives the pay and pay-result screens against the in-process server. The first test pays twice,
 * first by the default method and then after choosing layout_weixin, and checks each time that an
 * unpaid mark-1 order is stored. It then marks the second order paid and delivers a PayResp
 * through WXPayEntryActivity, which moves on to the result screen. The second test builds a result
 * from a stored order and checks that its buy button closes the purchase screens. Intents are read
 * off the application with TicketShopTest.next, so launches from any activity are seen in order.
 */
package com.sun.tuituizu.ticket;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.ticket.TicketBookTest.book;
import static com.sun.tuituizu.ticket.TicketBookTest.type;
import static com.sun.tuituizu.ticket.TicketShopTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.OrderInfo;
import com.sun.tuituizu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.Rec;
import server.Server;

/** Paying an order (TicketPayActivity): the payment stand-ins answer unpaid; a paid order reaches the result. */
@RunWith(AppTestRunner.class)
public class TicketPayTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** The payment screen of 2 adult tickets at the guide price, as the booking opens it. */
	static TicketPayActivity pay() {
		// Fills name and mobile, adds one ticket and books; the booking starts the pay screen,
		// which is built here from that intent.
		TicketBookActivity b = book();
		type(b, R.id.edt_name, "李雷");
		type(b, R.id.edt_mobile, "13800000084");
		b.findViewById(R.id.btnInc).performClick();
		b.findViewById(R.id.btn_book).performClick();
		return Robolectric.buildActivity(TicketPayActivity.class, next()).setup().get();
	}

	/** The countdown as shown, "hh:mm". */
	static String left(TicketPayActivity p) {
		// Four one-digit views: hour tens, hour units, minute tens, minute units; the digits 2, 3,
		// 5, 9 give "23:59".
		int[] ids = {R.id.tv_h1, R.id.tv_h2, R.id.tv_m1, R.id.tv_m2};
		String s = "";
		for (int id : ids) s += ((TextView) p.findViewById(id)).getText();
		return s.substring(0, 2) + ":" + s.substring(2);
	}

	static int orders() {
		return Server.get().store.count("sceneryOrder");
	}

	@Test
	public void alipayAndWechatLeaveTheOrderUnpaidAndAPaidOrderShowsItsCode() {
		Rec me = Session.loginAs("13800000084");
		TicketPayActivity p = pay();
		assertEquals("成人票 ￥160.00", ((TextView) p.findViewById(R.id.tv_name)).getText() + " "
				+ ((TextView) p.findViewById(R.id.tv_price)).getText());
		// A fresh booking has 24 hours left; 23:59 is accepted in case a minute passes before the
		// reading.
		assertTrue(left(p), left(p).matches("24:00|23:59"));
		p.findViewById(R.id.btn_ok).performClick();
		await(() -> toast().equals("支付失败"));
		// The first stored order is from this attempt: mark 1, 160.00 for 2 tickets, status 1 and
		// my user id.
		Rec alipay = Server.get().store.first("sceneryOrder");
		assertEquals("1 160.00 2 1 " + me.get("id"), alipay.str("mark") + " " + alipay.str("feesCount") + " "
				+ alipay.str("quantity") + " " + alipay.str("transactionStatus") + " " + alipay.str("userId"));
		// The button is clickable again after the failure, which the second attempt relies on.
		assertTrue(p.findViewById(R.id.btn_ok).isClickable());

		p.findViewById(R.id.layout_weixin).performClick();
		p.findViewById(R.id.btn_ok).performClick();
		await(() -> orders() == 2);
		Rec wechat = Server.get().store.where("sceneryOrder").get(1);
		assertEquals("1 2", wechat.str("mark") + " " + wechat.str("transactionStatus"));
		// While the second payment waits, another tap only toasts that payment is in progress.
		Session.idle();
		p.findViewById(R.id.btn_ok).performClick();
		assertEquals("正在支付中，请稍候……", toast());

		// The order is marked paid in the store first; then an empty PayResp is delivered, the
		// entry activity finishes, and the pay screen finishes and starts the result.
		wechat.put("mark", 2);
		WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		answer.onResp(new PayResp());
		assertTrue(answer.isFinishing());
		await(p::isFinishing);
		Intent done = next();
		assertEquals(TicketPayResultActivity.class.getName(), done.getComponent().getClassName());
		TicketPayResultActivity r = Robolectric.buildActivity(TicketPayResultActivity.class, done).setup().get();
		// The result shows the second order's verification code and the play date from
		// TicketBookTest.firstDay(12), and the first order stays at mark 1.
		assertEquals(wechat.str("verificationCode") + " " + firstDay(), ((TextView) r.findViewById(R.id.tv_verificationCode)).getText()
				+ " " + ((TextView) r.findViewById(R.id.tv_playdate)).getText());
		assertEquals("1", alipay.str("mark"));
		r.findViewById(R.id.btn_detail).performClick();
		assertEquals(TicketOrderDetailActivity.class.getName(), next().getComponent().getClassName());
		r.findViewById(R.id.btn_close).performClick();
		assertEquals(TicketListActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(r.isFinishing());
	}

	@Test
	public void theResultOfARetailPurchaseClosesTheScreensOfThePurchase() throws Exception {
		Rec o = TicketOrderTest.order(Session.loginAs("13800000084"), 1, 2);
		TicketDetailActivity d = TicketDetailTest.detail(2);
		OrderListActivity list = TicketOrderTest.list(0);
		// The result gets an order rebuilt from the store record as JSON, with buyType 1.
		Intent done = new Intent().putExtra("order", new OrderInfo(new JSONObject(o))).putExtra("buyType", 1);
		TicketPayResultActivity r = Robolectric.buildActivity(TicketPayResultActivity.class, done).setup().get();
		// btn_buy finishes the open ticket detail, the order list and the result together and
		// starts nothing.
		r.findViewById(R.id.btn_buy).performClick();
		Session.idle();
		assertTrue(d.isFinishing() && list.isFinishing() && r.isFinishing());
		assertEquals(null, next());
	}

	private static String firstDay() {
		return TicketBookTest.firstDay(12);
	}
}
