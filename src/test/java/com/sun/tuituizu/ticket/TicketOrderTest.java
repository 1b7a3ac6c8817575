/*
 * Drives the order list, order detail, refund, pay and dial steps under Robolectric against the
 * in-process server. order() seeds the store by posting a real booking request and then overriding
 * fields on the stored record. Each test opens list(mark), waits for the rows, opens the first row
 * through detail(), and follows each started intent with next(). After each step it checks the
 * shown text and the store records. tearDown calls Session.reset after every test, and each test
 * logs in on its own.
 */
package com.sun.tuituizu.ticket;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.ticket.TicketShopTest.count;
import static com.sun.tuituizu.ticket.TicketShopTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import server.Rec;
import server.Server;

/** My orders by state (OrderListActivity), an order's detail (TicketOrderDetailActivity) and a refund (TicketOrderRefundActivity). */
@RunWith(AppTestRunner.class)
public class TicketOrderTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** An order of n adult tickets at the retail price, booked through the server's command, then given a mark. */
	static Rec order(Rec user, int n, int mark) throws Exception {
		// Posts the booking over HTTP, so the order gets the server's own id, price and fields;
		// only the quantity and the user vary between calls.
		HttpURLConnection c = (HttpURLConnection) new URL(Server.get().url() + "mobile/SceneryOrder/setSceneryOrder").openConnection();
		// setDoOutput turns the request into a POST whose body is the hand-built form below.
		c.setDoOutput(true);
		c.getOutputStream().write(("sceneryId=4&ticketsId=1&ticketsType=DiscountPrice&bookingpeople=Li&bookingmobile=13800000085"
				+ "&playDate=2030-01-02&quantity=" + n + "&userId=" + user.get("id")).getBytes(StandardCharsets.UTF_8));
		// Reads the whole response and takes data.sceneryOrderId, the key used to fetch the stored
		// record.
		String id = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("data").getString("sceneryOrderId");
		// Returns the stored record with its mark overwritten; callers chain further set calls on
		// it to shape the state under test.
		return Server.get().store.get("sceneryOrder", id).set("mark", mark);
	}

	static Intent next(Activity a) {
		// Takes the next started intent and consumes it, so a second call returns the one after
		// it, or null.
		return shadowOf(a).getNextStartedActivity();
	}

	static OrderListActivity list(int mark) {
		// The rows load after setup(), so callers await the row count before reading.
		return Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("mark", mark)).setup().get();
	}

	static String rowText(Activity list, int i) {
		View row = row(list, R.id.order_list_view, i);
		// One row as "name count button"; index i skips the list header through
		// TicketShopTest.row.
		return text(row, R.id.tv_SceneryName) + " " + text(row, R.id.tv_TickentCount) + " " + text(row, R.id.btn_detail);
	}

	/** The detail of the list's first row, as a tap on it opens it. */
	static TicketOrderDetailActivity detail(OrderListActivity list) {
		row(list, R.id.order_list_view, 0).performClick();
		// The click starts the detail later, so the test peeks without consuming until an intent
		// appears, and then next() takes it.
		await(() -> shadowOf(list).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(TicketOrderDetailActivity.class, next(list)).setup().get();
	}

	@Test
	public void listsOrdersByStateOpensOneRefundsSomeTicketsAndDeletesIt() throws Exception {
		Rec me = Session.loginAs("13800000085");
		// Seeds three orders of mine with marks 2, 1 and 6, plus one from another user that must
		// not show. The first order has 3 tickets, 1 of them used, and is the one later refunded.
		order(me, 3, 2).set("trueQuantity", 1);
		order(me, 1, 1);
		order(me, 2, 6).set("falseQuantity", 2);
		order(Server.get().store.add("user", Rec.of("nickname", "韩梅梅")), 1, 1);
		OrderListActivity list = list(0);
		await(() -> count(list, R.id.order_list_view) == 3);
		// Rows come newest first: the mark-6 order, then mark 1, then mark 2. The mark-2 order of
		// 3 tickets with 1 used shows 2, and each button's text follows its state.
		assertEquals("青山湖风景区 2张 已退款|青山湖风景区 1张 付款|青山湖风景区 2张 详情",
				rowText(list, 0) + "|" + rowText(list, 1) + "|" + rowText(list, 2));
		// layout4 narrows the list to the mark-6 order.
		list.findViewById(R.id.layout4).performClick();
		await(() -> count(list, R.id.order_list_view) == 1);
		assertEquals("青山湖风景区 2张 已退款", rowText(list, 0));
		// layout3 narrows the list to the mark-2 order, the one detail() opens below.
		list.findViewById(R.id.layout3).performClick();
		await(() -> count(list, R.id.order_list_view) == 1);

		TicketOrderDetailActivity d = detail(list);
		View v = d.getWindow().getDecorView();
		// 294.00 is 3 tickets at 98.00, while the quantity line splits those 3 into 1 used, 2
		// unused and 0 refunded.
		assertEquals("青山湖风景区成人票 ￥294.00 2030-01-02 退款", text(v, R.id.tv_ticket_name) + " " + text(v, R.id.tv_pay_count)
				+ " " + text(v, R.id.tv_playdate) + " " + text(v, R.id.btn_refund));
		assertEquals("已使用：1张\n未使用：2张\n已退款：0张", text(v, R.id.tv_quantity));

		d.findViewById(R.id.btn_refund).performClick();
		TicketOrderRefundActivity refund = Robolectric.buildActivity(TicketOrderRefundActivity.class, next(d)).setup().get();
		View r = refund.getWindow().getDecorView();
		assertEquals("￥98.00", text(r, R.id.tv_fee));
		refund.findViewById(R.id.btnInc).performClick();
		refund.findViewById(R.id.btnInc).performClick();
		// After two btnInc clicks the count reads 2 and the fee 196.00, that is 2 × 98.00.
		assertEquals("2 ￥196.00", text(r, R.id.edt_number) + " " + text(r, R.id.tv_fee));
		refund.findViewById(R.id.btn_refund).performClick();
		await(refund::isFinishing);
		// The order is found by its quantity of 3. It now has mark 4, 2 tickets to refund and a
		// return of 196.00.
		Rec o = Server.get().store.first("sceneryOrder", "quantity", 3);
		assertEquals("4 2 196.00", o.str("mark") + " " + o.str("refundQuantity") + " " + o.str("returnCount"));
		// The activities were built apart, so the refund's RESULT_OK is handed to the detail
		// through receiveResult, and that hides the refund button.
		shadowOf(d).receiveResult(new Intent(d, TicketOrderRefundActivity.class), Activity.RESULT_OK, null);
		assertEquals(View.GONE, d.findViewById(R.id.btn_refund).getVisibility());

		d.findViewById(R.id.btn_delete).performClick();
		// Confirming the delete dialog removes the store record and finishes the detail with a
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(d::isFinishing);
		assertEquals("删除成功", toast());
		assertNull(Server.get().store.get("sceneryOrder", o.get("id")));
		// The detail's own result code and intent are passed back to the list, which drops its
		// only row.
		shadowOf(list).receiveResult(new Intent(list, TicketOrderDetailActivity.class), shadowOf(d).getResultCode(),
				shadowOf(d).getResultIntent());
		assertEquals(0, count(list, R.id.order_list_view));
	}

	/** Today's noon, or yesterday's before noon: an order booked then is still to be paid for hours. */
	static Calendar noon() {
		Calendar c = Calendar.getInstance();
		// Before noon, today's noon is still ahead, so the previous day is used. At 09:00 this
		// gives yesterday 12:00; at 15:00 it gives today 12:00. Either way the result lies 0 to 24
		// hours in the past.
		if (c.get(Calendar.HOUR_OF_DAY) < 12) c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void anUnpaidOrderIsPaidAgainBeforeItsBookingIsADayOld() throws Exception {
		Rec me = Session.loginAs("13800000085");
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar booked = noon();
		// The first order is booked a day before noon(), more than 24 hours ago. booked is then
		// moved forward again, so the second order and the countdown check use noon() itself.
		booked.add(Calendar.DAY_OF_MONTH, -1);
		order(me, 1, 1).set("bookdate", minute.format(booked.getTime()));
		booked.add(Calendar.DAY_OF_MONTH, 1);
		Rec o = order(me, 2, 1).set("bookdate", minute.format(booked.getTime()));
		// Mark 1 lists both unpaid orders; detail() opens the newer 2-ticket order, since rows
		// come newest first.
		OrderListActivity list = list(1);
		await(() -> count(list, R.id.order_list_view) == 2);
		TicketOrderDetailActivity d = detail(list);
		View v = d.getWindow().getDecorView();
		assertEquals("付款 ￥196.00 已使用：0张\n未使用：0张\n已退款：0张", text(v, R.id.btn_refund) + " " + text(v, R.id.tv_pay_count)
				+ " " + text(v, R.id.tv_quantity));
		d.findViewById(R.id.btn_refund).performClick();
		TicketPayActivity p = Robolectric.buildActivity(TicketPayActivity.class, next(d)).setup().get();
		// The expected countdown is the seconds left until the booking is 24 hours old. For a
		// booking 5 h 30 min ago, 66600 s remain, shown as "18:30".
		long left = booked.getTimeInMillis() / 1000 + 24 * 3600 - System.currentTimeMillis() / 1000;
		assertEquals(String.format("%02d:%02d", left / 3600, left % 3600 / 60), TicketPayTest.left(p));
		assertEquals("青山湖风景区 ￥196.00", text(p.getWindow().getDecorView(), R.id.tv_name) + " "
				+ text(p.getWindow().getDecorView(), R.id.tv_price));
		p.findViewById(R.id.btn_ok).performClick();
		await(() -> toast().equals("支付失败"));
		// The pay attempt ends in a failure toast, the order keeps mark 1, and the store still
		// holds two orders, so no order was added.
		assertEquals("1 2", o.str("mark") + " " + Server.get().store.count("sceneryOrder"));

		// Row 1 is the older order; its list button opens payment directly, and paying gives the
		// expired-order toast.
		row(list, R.id.order_list_view, 1).findViewById(R.id.btn_detail).performClick();
		p = Robolectric.buildActivity(TicketPayActivity.class, next(list)).setup().get();
		p.findViewById(R.id.btn_ok).performClick();
		assertEquals("订单已经失效！", toast());
	}

	@Test
	public void aPendingRefundsNoticeAndACallToTheService() throws Exception {
		// Mark 4 with a refund quantity of 1 is the order whose refund is under review; list mark
		// 8 shows it.
		order(Session.loginAs("13800000085"), 1, 4).set("refundQuantity", 1);
		OrderListActivity list = list(8);
		await(() -> count(list, R.id.order_list_view) == 1);
		assertEquals("青山湖风景区 1张 审核中", rowText(list, 0));
		TicketOrderDetailActivity d = detail(list);
		assertEquals("退款中", text(d.getWindow().getDecorView(), R.id.btn_refund));
		// While under review, the refund button only toasts and starts nothing, so next(d) is
		// null.
		d.findViewById(R.id.btn_refund).performClick();
		assertEquals("您的退款正在审核中，请耐心等待！", toast());
		assertNull(next(d));
		d.findViewById(R.id.layout_tel).performClick();
		// Confirming the call dialog and idling the looper starts a dial intent for the service
		// number, not a direct call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.idle();
		Intent dial = next(d);
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
	}
}
