/*
 * Tests for trading points for tickets. The flow starts at the points ticket list in launcher tab
 * 5, goes through a scenery's detail and its exchange form, and ends at the success and share
 * screens and the exchange records. A test also covers the dialog offered when points run short.
 * The detail's button text reports why an exchange is possible or not. Sceneries and exchanges
 * come from the server store, and Robolectric does not pass results between screens, so results
 * are handed back with receiveResult.
 */
package com.sun.tuituizu.exchange;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.PointsKit.*;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.WebViewActivity;
import com.sun.tuituizu.invite.ShareByHtml5Activity;
import com.sun.tuituizu.model.SceneryInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.question.QuestionListActivity;
import com.sun.tuituizu.tab.MainTabActivity;
import com.sun.tuituizu.tab.ScenicListTabActivity;
import com.valnevex.lib.baseworld.utils.CustomDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Rec;
import server.Server;
import server.Store;

/** Tickets for points: the points ticket list, a scenery's detail, the exchange form, its success and share, the exchange records. */
@RunWith(AppTestRunner.class)
public class ExchangeTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** A scenery as the ticket lists hand it on. */
	private static SceneryInfo scenery(int id) throws Exception {
		// Wraps the stored scenery record in a JSONObject and builds the SceneryInfo that the
		// screens take as the scenery extra.
		return new SceneryInfo(new JSONObject(Server.get().store.get("scenery", id)));
	}

	private static ScenicDetailActivity detail(int id, String type) throws Exception {
		// The type is 景区 for an ordinary scenery or 秒杀 for a flash sale.
		return open(ScenicDetailActivity.class, new Intent().putExtra("scenery", scenery(id)).putExtra("type", type));
	}

	@Test
	public void exchangesPointsForATicketSharesItAndListsTheExchanges() throws Exception {
		Store db = Server.get().store;
		// Starting with 100 points covers the 30-point ticket, and the form later deducts it.
		Rec me = login("13800000011", 100);
		Activity tab = Session.tab(Session.start(), 5);
		ListView lv = list(tab, R.id.scenic_list_view);
		await(() -> lv.getAdapter() != null);
		assertEquals("云台山 30积分", text(row(lv, 0), R.id.tv_name) + " " + text(row(lv, 0), R.id.tv_price));
		tapRow(lv, 0);
		ScenicDetailActivity d = next(ScenicDetailActivity.class);
		await(() -> text(d, R.id.btn_exchange).equals("立即兑换"));
		assertEquals("云台山 ￥150 ￥30", text(d, R.id.tv_title) + " " + text(d, R.id.tv_price1) + " " + text(d, R.id.tv_price2));
		click(d, R.id.btn_exchange);
		ScenicSaveActivity s = next(ScenicSaveActivity.class);
		// The form shows the price and fills in the logged-in phone number.
		assertEquals("30积分 13800000011", text(s, R.id.tv_price) + " " + text(s, R.id.edt_phone));
		type(s, R.id.edt_nickname, "王五");
		click(s, R.id.btn_exchange);
		await(s::isFinishing);
		Rec e = db.first("exchange");
		// 100 points minus 30 leaves 70, both on the server record and in the static
		// UserInfo.jifen.
		assertEquals("王五 1 70 70", e.str("ticketusername") + " " + e.num("count") + " " + me.num("shengjifen") + " " + UserInfo.jifen);
		// The form's result is passed back to the detail by hand. The detail then switches its
		// button to the monthly limit text.
		shadowOf(d).receiveResult(new Intent(d, ScenicSaveActivity.class), Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("此景区您本月己兑换", text(d, R.id.btn_exchange));

		// The success screen is the next started activity once the exchange is done.
		ExchangeSuccessedActivity ok = next(ExchangeSuccessedActivity.class);
		click(ok, R.id.btn_ok);
		ShareByHtml5Activity share = next(ShareByHtml5Activity.class);
		click(share, R.id.btn_share2);
		assertTrue(share.isFinishing());
		// The share screen answers RESULT_OK. The success screen then finishes, and the reward
		// toast shows 70 plus 5, which is 75.
		shadowOf(ok).receiveResult(new Intent(ok, ShareByHtml5Activity.class), Activity.RESULT_OK, null);
		await(ok::isFinishing);
		assertEquals("分享成功，获得5积分 75", toast() + " " + me.num("shengjifen"));

		// A second exchange, two tickets for scenery 3, is added later than the first and is
		// listed above it.
		db.add("exchange", Rec.of("accountId", me.get("id"), "sceneryId", 3, "count", 2, "costjifen", 20, "ticketphone", "13800000011"));
		ExchangeListActivity el = open(ExchangeListActivity.class, new Intent());
		ListView records = list(el, R.id.exchange_list_view);
		await(() -> records.getAdapter() != null);
		assertEquals("少林寺 2张 云台山 1张", text(row(records, 0), R.id.tv_SceneryName) + " " + text(row(records, 0), R.id.tv_TickentCount)
				+ " " + text(row(records, 1), R.id.tv_SceneryName) + " " + text(row(records, 1), R.id.tv_TickentCount));
		// the purchase records are the shop's orders
		db.add("sceneryOrder", Rec.of("userId", me.get("id"), "sceneryName", "青山湖风景区", "quantity", 3, "mark", 2));
		// The purchase tab reloads the same ListView with the sceneryOrder records.
		click(el, R.id.tv_buy);
		// The wait lasts until row 0 has been rebuilt with the name view.
		await(() -> row(records, 0).findViewById(R.id.tv_SceneryName) != null);
		assertEquals("青山湖风景区", text(row(records, 0), R.id.tv_SceneryName));
		assertEquals("3张", text(row(records, 0), R.id.tv_TickentCount));
	}

	@Test
	public void withTooFewPointsOffersTasksOrBuyingOnline() throws Exception {
		MainTabActivity frame = Session.start();
		// 10 points is not enough for this ticket, so tapping exchange opens a CustomDialog and
		// nothing is stored.
		login("13800000011", 10);
		Intent form = new Intent().putExtra("scenery", scenery(1)).putExtra("type", "景区");
		ScenicSaveActivity s = open(ScenicSaveActivity.class, form);
		type(s, R.id.edt_nickname, "王五");
		click(s, R.id.btn_exchange);
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		pressInDialog("去做任务");
		// 去做任务 starts a screen with int extra type 6.
		assertEquals(6, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("type", 0));
		// Clearing the dialog record makes the next wait see the new dialog rather than the old
		// one.
		ShadowDialog.reset();
		click(s, R.id.btn_exchange);
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		pressInDialog("在线购票");
		assertTrue(s.isFinishing());
		// 在线购票 closes the form and switches the launcher frame to the scenic ticket list.
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof ScenicListTabActivity);
		assertEquals(0, Server.get().store.count("exchange"));
	}

	@Test
	public void theDetailTellsWhyNoExchangeIsPossible() throws Exception {
		// With 20 points, each of three sceneries shows a different refusal: too few points, no
		// exchange offered, or this month's exchange already made.
		Rec me = login("13800000011", 20);
		ScenicDetailActivity poor = detail(1, "景区");
		await(() -> text(poor, R.id.btn_exchange).equals("积分不足"));
		ScenicDetailActivity none = detail(2, "景区");
		await(() -> text(none, R.id.btn_exchange).equals("该景区暂时无法兑票"));
		Server.get().store.add("exchange", Rec.of("accountId", me.get("id"), "sceneryId", 3, "count", 1));
		ScenicDetailActivity done = detail(3, "秒杀");
		await(() -> text(done, R.id.btn_exchange).equals("此景区每人每月限兑一张，本月您已兑过"));
		// Scenery 2 cannot be bought at all. Scenery 1 opens its buy URL in a WebViewActivity.
		click(none, R.id.layout_btn_cart);
		assertEquals("暂时无法购票", toast());
		click(poor, R.id.layout_btn_cart);
		assertEquals("http://example.com/buy/1", next(WebViewActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void countsDownToAFlashSaleAndRefusesItBeforeItStarts() throws Exception {
		login("13800000011", 100);
		// 3725 seconds is 1 h 2 min 5 s, so the countdown reads 01:02:05. The extra 500 ms is
		// slack for the time that passes before the screen computes it.
		Server.get().store.get("scenery", 3).set("spikeStartTime", System.currentTimeMillis() + 3725_000 + 500);
		ScenicDetailActivity d = detail(3, "秒杀");
		await(() -> text(d, R.id.btn_exchange).equals("马上抢"));
		assertEquals("距开始 01:02:05", text(d, R.id.tv_type) + " " + text(d, R.id.tv_hour) + ":" + text(d, R.id.tv_mintue) + ":" + text(d, R.id.tv_second));
		click(d, R.id.btn_exchange);
		assertEquals("对不起，秒杀活动尚未开始，请耐心等待！", toast());
		// A start of 0 and an end of 1 put the whole sale in the past, so the detail shows 已结束
		// with the hours at 00.
		Server.get().store.get("scenery", 3).set("spikeStartTime", 0).set("spikeEndTime", 1);
		ScenicDetailActivity over = detail(3, "秒杀");
		assertEquals("已结束 00", text(over, R.id.tv_type) + " " + text(over, R.id.tv_hour));
	}
}
