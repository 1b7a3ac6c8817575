/*
 * Exercises JiebanListActivity with users and posts seeded through the Partners helpers. Paging,
 * refresh, start and end place search, praise, copying and reporting, the own-posts mode, and
 * login redirects for logged-out actions are each covered by one test. Every test seeds data
 * first, then builds the screen and waits with await, because rows arrive asynchronously.
 * Session.reset after each test clears the logged-in session.
 */
package com.sun.tuituizu.jieban;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.jieban.Partners.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.LoginActivity;
import com.sun.tuituizu.tab.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Rec;

/** The partner list (slot 12): pages, refresh, search, praise, copy, delete, report, my posts. */
@RunWith(AppTestRunner.class)
public class PartnerListTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	@Test
	public void listsPostsFromTheLauncherAndPagesOn() {
		Rec her = user("小红", "女");
		for (int i = 1; i <= 12; i++) post(her, "北京", "大理", "行程" + i);
		MainTabActivity frame = Session.start();
		JiebanListActivity a = (JiebanListActivity) Session.tab(frame, 12);
		ListView lv = list(a, R.id.jieban_list_view);
		// Twelve posts are seeded but the first load shows only ten, newest first, so row 0 is
		// 行程12.
		await(() -> rows(lv) == 10);
		assertEquals("行程12", text(row(lv, 0), R.id.tv_content));
		assertEquals("小红", text(row(lv, 0), R.id.tv_name));
		// Pulling with false appends the next page here: the two remaining posts arrive and row 11
		// holds the oldest, 行程1.
		pull(a, R.id.jieban_list_view, false);
		await(() -> rows(lv) == 12);
		assertEquals("行程1", text(row(lv, 11), R.id.tv_content));
		post(her, "北京", "大理", "新行程");
		// Pulling with true reloads from the first page: the new post comes to the top and the
		// list drops back to ten rows rather than growing to thirteen.
		pull(a, R.id.jieban_list_view, true);
		await(() -> "新行程".equals(text(row(lv, 0), R.id.tv_content)));
		assertEquals(10, rows(lv));
	}

	/**
	 * The tests below pass type 0 for the full list and type 1 for the current user's own posts.
	 */
	private static JiebanListActivity open(int type) {
		JiebanListActivity a = Robolectric.buildActivity(JiebanListActivity.class, new Intent().putExtra("type", type)).setup().get();
		return a;
	}

	@Test
	public void searchesByStartAndEndPlace() {
		Rec her = user("小红", "女");
		post(her, "北京", "大理", "京-滇");
		post(her, "上海", "大理", "沪-滇");
		post(her, "北京市", "西藏", "京-藏");
		JiebanListActivity a = open(0);
		ListView lv = list(a, R.id.jieban_list_view);
		await(() -> rows(lv) == 3);
		((EditText) a.findViewById(R.id.edt_start)).setText("北京");
		((EditText) a.findViewById(R.id.edt_end)).setText("大理");
		// With both fields filled, only 京-滇 matches; 沪-滇 fails on the start place and 京-藏 fails on
		// the end place.
		a.findViewById(R.id.btn_search).performClick();
		await(() -> rows(lv) == 1);
		assertEquals("京-滇", text(row(lv, 0), R.id.tv_content));
		((EditText) a.findViewById(R.id.edt_end)).setText("");
		// With the end field cleared, two rows match the start 北京, one of them 京-藏 whose start is
		// 北京市, so the start filter is not an exact comparison.
		a.findViewById(R.id.btn_search).performClick();
		await(() -> rows(lv) == 2);
	}

	@Test
	public void praisesOnceCopiesTextAndReportsAnothersPost() {
		Rec her = user("小红", "女");
		// The content is padded with spaces, and the clipboard check below expects it trimmed.
		post(her, "北京", "大理", " 一起去大理 ");
		// Logging in as another user makes the post someone else's, so the row offers 举报 instead
		// of 删除.
		Session.loginAs("13800000064");
		JiebanListActivity a = open(0);
		ListView lv = list(a, R.id.jieban_list_view);
		await(() -> rows(lv) == 1);
		row(lv, 0).findViewById(R.id.layout_praise).performClick();
		await(() -> "我感兴趣".equals(toast()));
		assertEquals("1", text(row(lv, 0), R.id.tv_praise));
		// A second praise by the same user is refused with a toast, and the praise table still
		// holds a single row.
		row(lv, 0).findViewById(R.id.layout_praise).performClick();
		await(() -> "您已经赞过了".equals(toast()));
		assertEquals(1, db().count("praise"));

		row(lv, 0).findViewById(R.id.tv_content).performLongClick();
		tap("复制内容");
		assertEquals("一起去大理", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("举报", text(row(lv, 0), R.id.tv_report));
		row(lv, 0).findViewById(R.id.layout_btn_report).performClick();
		tap("冒充我");
		// The stored report carries the author's id and the reason that was tapped.
		await(() -> db().count("report", "reportedId", her.get("id"), "words", "冒充我") == 1);
	}

	@Test
	public void myPostsListsOnlyMineAndDeletesOneAfterConfirming() {
		Rec me = Session.loginAs("13800000065");
		post(user("小红", "女"), "北京", "大理", "她的");
		post(me, "北京", "大理", "我的一");
		post(me, "北京", "西藏", "我的二");
		JiebanListActivity a = open(1);
		ListView lv = list(a, R.id.jieban_list_view);
		await(() -> rows(lv) == 2);
		View mine = row(lv, 1);
		// Row 1 is 我的一 because the newest own post comes first, and own posts show 删除 in the
		// report slot.
		assertEquals("我的一 删除", text(mine, R.id.tv_content) + " " + text(mine, R.id.tv_report));
		mine.findViewById(R.id.layout_btn_report).performClick();
		tap("取消");
		// Cancelling the confirm leaves all three posts in the store.
		assertEquals(3, db().count("psm"));
		mine.findViewById(R.id.layout_btn_report).performClick();
		tap("确定");
		// Confirming removes the row from both the list and the store, leaving 我的二 as the only
		// row.
		await(() -> rows(lv) == 1);
		assertEquals("删除成功", toast());
		assertEquals("我的二", text(row(lv, 0), R.id.tv_content));
		assertEquals(2, db().count("psm"));
	}

	@Test
	public void loggedOutPostingPraisingAndReportingOpenTheLogin() {
		post(user("小红", "女"), "北京", "大理", "她的");
		JiebanListActivity a = open(0);
		ListView lv = list(a, R.id.jieban_list_view);
		await(() -> rows(lv) == 1);
		// While logged out, the post button, praise and report each start LoginActivity.
		a.findViewById(R.id.btn_modify).performClick();
		started(LoginActivity.class);
		row(lv, 0).findViewById(R.id.layout_praise).performClick();
		started(LoginActivity.class);
		row(lv, 0).findViewById(R.id.layout_btn_report).performClick();
		started(LoginActivity.class);
		// Nothing is left in the started-activity queue after the three login checks.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
