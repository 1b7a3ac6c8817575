/*
 * Robolectric tests for red bags. sendTo() opens the send screen with the extras a profile passes.
 * The amount steps within a range, and sending moves points from the sender into a "redbag"
 * record. The receiver opens it from their list to collect the points once. bags() counts the
 * stored bags, and the list tests seed records directly to check the sent and received views and
 * paging.
 */
package com.sun.tuituizu.redbag;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.PointsKit.*;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.invitation.InvitationTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.Rec;
import server.Server;

/** Red bags: sending one from a profile, the sent and received lists, opening one. */
@RunWith(AppTestRunner.class)
public class RedBagTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** The screen as the profiles open it. */
	private static RedBagSendActivity sendTo(Rec to) {
		// The receiver's id goes in "recieveId", and the "info" type is the one used when the
		// screen is opened from a profile.
		return open(RedBagSendActivity.class, new Intent().putExtra("recieveId", to.str("id")).putExtra("type", "info")
				.putExtra("personPic", ""));
	}

	private static int bags() {
		return Server.get().store.count("redbag");
	}

	@Test
	public void sendsARedBagThatTheReceiverOpensFromTheReceivedList() {
		Rec li = user("13900000001", "李四", 0);
		Rec me = login("13800000011", 10);
		RedBagSendActivity s = sendTo(li);
		// The amount starts at 5, so one decrement shows 4.
		click(s, R.id.btn_dec);
		assertEquals("4", text(s, R.id.tv_jifen));
		click(s, R.id.btn_ok);
		await(s::isFinishing);
		Rec bag = Server.get().store.first("redbag");
		// The bag holds 4 points and the default words, and the sender has 10 − 4 = 6 left.
		assertEquals("4 免费旅游，邂逅浪漫 6", bag.num("coin") + " " + bag.str("words") + " " + me.num("shengjifen"));
		assertEquals(6, UserInfo.jifen);
		// The finished screen returns the new bag's id to whoever opened it.
		assertEquals(bag.str("id"), shadowOf(s).getResultIntent().getStringExtra("redbagId"));

		Session.reset();
		Session.loginAs("13900000001");
		// The button on the red bag screen opens the list of received bags.
		click(open(MyRedBagActivity.class, new Intent()), R.id.btn_get_list);
		RedBagListActivity l = next(RedBagListActivity.class);
		// tv_amount shows how many bags are listed: one for this receiver.
		await(() -> text(l, R.id.tv_amount).equals("1"));
		ListView lv = list(l, R.id.red_bag_list_view);
		assertEquals(me.str("nickname") + " 4", text(row(lv, 0), R.id.tv_name) + " " + text(row(lv, 0), R.id.tv_coin));
		tapRow(lv, 0);
		RedBagOpenActivity o = next(RedBagOpenActivity.class);
		assertEquals("成功收到" + me.str("nickname") + "的红包 4个积分", text(o, R.id.tv_text) + " " + text(o, R.id.tv_coin));
		click(o, R.id.btn_ok);
		await(o::isFinishing);
		// The receiver started at 0, so collecting the bag leaves 4 in both the store and
		// UserInfo.
		assertEquals("4 4 领取成功，获得4积分", li.num("shengjifen") + " " + UserInfo.jifen + " " + toast());
	}

	@Test
	public void keepsTheAmountWithin0To5AndRefusesASensitiveMessageOrTooFewPoints() {
		Rec li = user("13900000001", "李四", 0);
		login("13800000011", 3);
		RedBagSendActivity s = sendTo(li);
		// From the start value of 5, an increment leaves 5, so 5 is the upper bound.
		click(s, R.id.btn_inc);
		assertEquals("5", text(s, R.id.tv_jifen));
		// Six decrements from 5 stop at 0 rather than going below it.
		for (int i = 0; i < 6; i++) click(s, R.id.btn_dec);
		assertEquals("0", text(s, R.id.tv_jifen));
		// A message with a sensitive word is refused before any points are checked.
		type(s, R.id.edt_content, "一起去赌博");
		click(s, R.id.btn_ok);
		assertEquals("抱歉，您提交的内容里包含了敏感词汇，请修改后重新上传", toast());
		type(s, R.id.edt_content, "你好");
		// 0 + 4 = 4 is more than the 3 points held. The refusal comes back asynchronously, nothing
		// is stored, and the screen stays open.
		for (int i = 0; i < 4; i++) click(s, R.id.btn_inc);
		click(s, R.id.btn_ok);
		await(() -> toast().equals("积分不足"));
		assertEquals(0, bags());
		assertFalse(s.isFinishing());
	}

	@Test
	public void listsTheSentBagsAndOpensABagOnlyOnce() {
		Rec li = user("13900000001", "李四", 0);
		Rec me = login("13800000011", 10);
		// One bag is seeded to the user and one from them, so each list holds exactly one.
		Server.get().store.add("redbag", Rec.of("sendId", li.get("id"), "recieveId", me.get("id"), "coin", 3, "words", "hi", "state", 0));
		Server.get().store.add("redbag", Rec.of("sendId", me.get("id"), "recieveId", li.get("id"), "coin", 2, "words", "yo", "state", 0));
		// Type 2 opens the sent list, and type 1 below opens the received list.
		RedBagListActivity l = open(RedBagListActivity.class, new Intent().putExtra("type", 2));
		await(() -> text(l, R.id.tv_amount).equals("1"));
		assertEquals("发出的红包 李四", text(l, R.id.tv_list_title) + " " + text(row(list(l, R.id.red_bag_list_view), 0), R.id.tv_name));
		RedBagListActivity got = open(RedBagListActivity.class, new Intent().putExtra("type", 1));
		await(() -> text(got, R.id.tv_amount).equals("1"));
		ListView lv = list(got, R.id.red_bag_list_view);
		tapRow(lv, 0);
		click(next(RedBagOpenActivity.class), R.id.btn_ok);
		// Opening the received bag of 3 raises 10 to 13.
		await(() -> me.num("shengjifen") == 13);
		tapRow(lv, 0);
		RedBagOpenActivity again = next(RedBagOpenActivity.class);
		click(again, R.id.btn_ok);
		// Opening the same bag a second time is refused, and the points stay at 13.
		await(() -> toast().equals("该红包已领取"));
		assertEquals(13, me.num("shengjifen"));
	}

	@Test
	public void showsTheSentBagsTenAtATime() {
		Rec li = user("13900000001", "李四", 0);
		Rec me = login("13800000011", 10);
		for (int i = 0; i < 11; i++)
			Server.get().store.add("redbag", Rec.of("sendId", me.get("id"), "recieveId", li.get("id"), "coin", 1, "words", "hi", "state", 0));
		RedBagListActivity l = open(RedBagListActivity.class, new Intent().putExtra("type", 2));
		ListView lv = list(l, R.id.red_bag_list_view);
		// Eleven sent bags give a first page of 10 rows, while the count shows all 11.
		await(() -> rows(lv) == 10);
		assertEquals("11", text(l, R.id.tv_amount));
		// more() loads the next page, which adds the eleventh row.
		l.more();
		await(() -> rows(lv) == 11);
	}
}
