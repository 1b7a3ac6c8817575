/*
 * Exercises the theme-event screens against the in-test server: the tab's event list, switched by
 * state through a drop-down and by the photos toggle; the detail screen with its sign-up count;
 * the sign-up form's checks; and the user's own events. Helpers open screens, pick drop-down items
 * and fill the form, and each test clears the session afterwards. Robolectric does not run started
 * activities by itself, so the form's result is handed back to the detail screen by hand.
 */
package com.sun.tuituizu.zhuti;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.PointsKit.*;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.ZhutiInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.EventCommands;
import server.Rec;
import server.Server;

/** Theme events: the list by state, an event's detail and sign-ups, the sign-up form, my events. */
@RunWith(AppTestRunner.class)
public class ZhutiTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/**
	 * Waits until the adapter holds more than two rows, which the seeded events give.
	 */
	private static ListView events(Activity a, int id) {
		ListView lv = list(a, id);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		return lv;
	}

	/** Picks an item of the drop-down menu shown last. */
	private static void menu(String item) {
		// Reads the list in the last popup window and clicks every item whose text equals the
		// wanted one. It then idles so the work that click sets off can run.
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i).equals(item)) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Session.idle();
	}

	/**
	 * Builds the detail screen's input the way the list does: the server's JSON for that subject
	 * record, wrapped in a ZhutiInfo under "info".
	 */
	private static ZhutiHuodongDetailActivity detail(int id) throws Exception {
		ZhutiInfo info = new ZhutiInfo(new JSONObject(EventCommands.subject(Server.get().store.get("subject", id))));
		return open(ZhutiHuodongDetailActivity.class, new Intent().putExtra("info", info));
	}

	/**
	 * Name and age are fixed, so each test varies only the phone, QQ and ID card before pressing
	 * submit.
	 */
	private static void fill(Activity a, String phone, String qq, String idcard) {
		type(a, R.id.edtName, "王五");
		type(a, R.id.edtPhone, phone);
		type(a, R.id.edtAge, "28");
		type(a, R.id.edtQQ, qq);
		type(a, R.id.edtIdCard, idcard);
		click(a, R.id.btn_ok);
	}

	@Test
	public void listsTheEventsByStateAndSignsUpForOne() {
		Rec li = user("13900000001", "李四", 0);
		// One approved sign-up for event 1 gives that event's row a count of 1.
		Server.get().store.add("enlist", Rec.of("accountId", li.get("id"), "subjectId", 1, "state", "已通过"));
		Activity tab = Session.tab(Session.start(), 8);
		ListView lv = events(tab, R.id.zhuti_list_view);
		assertEquals("湖畔骑行 已报名：1", text(row(lv, 0), R.id.tv_title) + " " + text(row(lv, 0), R.id.tv_en));
		click(tab, R.id.tv_list);
		menu("即将进行");
		await(() -> lv.getAdapter().getCount() > 2 && text(row(lv, 0), R.id.tv_title).equals("雪山徒步"));
		click(tab, R.id.tv_photos);
		await(() -> lv.getAdapter().getCount() > 2 && text(row(lv, 0), R.id.tv_title).equals("古城夜游"));
		click(tab, R.id.tv_list);
		menu("正在进行");
		await(() -> lv.getAdapter().getCount() > 2 && text(row(lv, 0), R.id.tv_title).equals("湖畔骑行"));

		// The sign-up below belongs to this user, who signs in only after the list checks.
		Rec me = login("13800000011", 0);
		tapRow(lv, 0);
		ZhutiHuodongDetailActivity d = next(ZhutiHuodongDetailActivity.class);
		await(() -> text(d, R.id.tv_enlists).equals("已报名：1人") && ((ViewGroup) d.findViewById(R.id.layout_enlist)).getChildCount() > 1);
		assertEquals("湖畔骑行 骑行社 报名", text(d, R.id.tv_title) + " " + text(d, R.id.tv_host) + " " + text(d, R.id.btn_ok));
		click(d, R.id.btn_ok);
		ZhutiEnActivity en = next(ZhutiEnActivity.class);
		click(en, R.id.tvSex);
		menu("男");
		// An 11-digit phone, a QQ number and an 18-character ID card ending in X pass every form
		// check.
		fill(en, "13800000011", "12345", "11010519491231002X");
		await(en::isFinishing);
		Rec e = Server.get().store.first("enlist", "accountId", me.get("id"));
		assertEquals("王五 男 待审核", e.str("name") + " " + e.str("sex") + " " + e.str("state"));
		// Hands the form's result intent back to the detail screen. That raises the count from 1
		// to 2 and relabels the button as signed up.
		shadowOf(d).receiveResult(new Intent(d, ZhutiEnActivity.class), Activity.RESULT_OK, shadowOf(en).getResultIntent());
		assertEquals("已报名：2人 已报名", text(d, R.id.tv_enlists) + " " + text(d, R.id.btn_ok));

		ListView mine = events(open(MyZhutiListActivity.class, new Intent()), R.id.zhuti_list_view);
		assertEquals("湖畔骑行 待审核", text(row(mine, 0), R.id.tv_title) + " " + text(row(mine, 0), R.id.tvEnStatus));
	}

	@Test
	public void theSignUpFormRefusesABadPhoneQqOrIdCard() throws Exception {
		login("13800000011", 0);
		ZhutiEnActivity en = open(ZhutiEnActivity.class, new Intent().putExtra("info", detail(1).getIntent().getSerializableExtra("info")));
		// A ten-digit phone is refused with a toast at once.
		fill(en, "1380000001", "12345", "11010519491231002X");
		assertEquals("请输入正确手机号！", toast());
		fill(en, "13800000011", "", "11010519491231002X");
		assertEquals("请输入QQ！", toast());
		// This is the valid card with its last character changed from X to 1, so its check
		// character no longer matches.
		fill(en, "13800000011", "12345", "110105194912310021");
		assertEquals("身份证无效，不是合法的身份证号码", toast());
		// Ten characters are refused for their length.
		fill(en, "13800000011", "12345", "1101051949");
		assertEquals("身份证号码长度应该为15位或18位", toast());
		// After idling there is still no sign-up record, so none of the refused forms reached the
		// server.
		Session.idle();
		assertEquals(0, Server.get().store.count("enlist"));
	}

	@Test
	public void anEndedEventTakesNoSignUpsAndOneSignedUpForSaysSo() throws Exception {
		Rec me = login("13800000011", 0);
		ZhutiHuodongDetailActivity ended = detail(3);
		// Event 3 has ended, so its detail screen hides the bottom bar that holds the sign-up
		// button.
		assertEquals(View.GONE, ended.findViewById(R.id.layout_bottom).getVisibility());
		ZhutiEnActivity en = open(ZhutiEnActivity.class, new Intent().putExtra("info", ended.getIntent().getSerializableExtra("info")));
		// The form itself still submits. The server refuses with the ended toast, and the button
		// goes back to its label and becomes clickable again.
		fill(en, "13800000011", "12345", "11010519491231002X");
		await(() -> toast().equals("活动已结束"));
		assertTrue(text(en, R.id.btn_ok).equals("提交报名") && en.findViewById(R.id.btn_ok).isClickable());
		// A pending sign-up for event 2 makes its detail screen show the signed-up label, and
		// tapping that button starts no screen.
		Server.get().store.add("enlist", Rec.of("accountId", me.get("id"), "subjectId", 2, "state", "待审核"));
		ZhutiHuodongDetailActivity d = detail(2);
		await(() -> text(d, R.id.btn_ok).equals("已报名"));
		click(d, R.id.btn_ok);
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}
}
