/*
 * Drives the moments screens with Robolectric against the in-test server: the feed opened from the
 * find tab, the post form, a moment's detail with its replies and praise, and the moment
 * notifications. Moments are seeded as psm records and notices through shared helpers. Screens
 * started for a result are built from the started intent, and their result is passed back with
 * answer. Checks cover the rows shown, toasts, the clipboard and the records left on the server.
 */
package com.sun.tuituizu.zurenquan;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.invitation.InvitationTest.answer;
import static com.sun.tuituizu.invitation.InvitationTest.conversation;
import static com.sun.tuituizu.invitation.InvitationTest.list;
import static com.sun.tuituizu.invitation.InvitationTest.notice;
import static com.sun.tuituizu.invitation.InvitationTest.picture;
import static com.sun.tuituizu.invitation.InvitationTest.row;
import static com.sun.tuituizu.invitation.InvitationTest.rows;
import static com.sun.tuituizu.invitation.InvitationTest.tap;
import static com.sun.tuituizu.invitation.InvitationTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.Rec;
import server.Server;

/** The moments feed (from the find tab), posting a moment, its detail, and the notifications. */
@RunWith(AppTestRunner.class)
public class MomentTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/**
	 * Stores a psm record of type moment with an empty picture list and returns it, so callers can
	 * change fields such as created afterwards.
	 */
	static Rec moment(Rec author, String content) {
		return Server.get().store.add("psm", Rec.of("type", "moment", "accountId", author.get("id"), "content", content,
				"pics", new ArrayList<>()));
	}

	static ZurenquanListActivity feed() {
		// Builds the feed without an intent and waits until it shows at least one row.
		ZurenquanListActivity a = Robolectric.buildActivity(ZurenquanListActivity.class).setup().get();
		await(() -> rows(list(a, R.id.zurenquan_list_view)) > 0);
		return a;
	}

	@Test
	public void feedFromTheFindTabPagesPraisesReportsCopiesAndDeletes() {
		Rec her = user("小红");
		// Ten moments of hers, one more set back in time and one of mine make twelve in all, and
		// the first page shows ten.
		for (int i = 1; i <= 10; i++) moment(her, "风景" + i);
		// 7300000 ms is 2 h 1 min 40 s, so the row shows whole hours: 2.
		moment(her, "两小时前").set("created", System.currentTimeMillis() - 7300000);
		Rec me = Session.loginAs("13800000081");
		moment(me, "我的动态");
		// Tab 4's moments entry starts the feed, which is then built from that started intent.
		Session.tab(Session.start(), 4).findViewById(R.id.layout_zurenquan).performClick();
		ZurenquanListActivity a = Robolectric.buildActivity(ZurenquanListActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ListView lv = list(a, R.id.zurenquan_list_view);
		await(() -> rows(lv) == 10);
		assertEquals("2小时前", text(row(lv, 1), R.id.tv_time));
		// Loads the next page, taking the rows from 10 to 12.
		a.more();
		await(() -> rows(lv) == 12);
		// Row 1 holds the moment set back two hours, as the copied text below confirms.
		View hers = row(lv, 1);
		hers.findViewById(R.id.layout_praise).performClick();
		await(() -> text(row(lv, 1), R.id.tv_praise).equals("1"));
		// Praising her moment leaves her one MOMENTS notice.
		assertEquals(1, Server.get().store.count("notice", "accountId", her.get("id"), "box", "MOMENTS"));
		hers.findViewById(R.id.layout_btn_report).performClick();
		tap("淫秽色情");
		await(() -> Server.get().store.count("report", "reportedId", her.get("id")) == 1);
		hers.findViewById(R.id.tv_content).performLongClick();
		tap("复制内容");
		assertEquals("两小时前", String.valueOf(((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText()));
		View mine = row(lv, 0);
		// On my own moment the report button reads as delete. Confirming it removes the moment
		// from the list and from the server.
		assertEquals("删除", text(mine, R.id.tv_report));
		mine.findViewById(R.id.layout_btn_report).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rows(lv) == 11);
		assertEquals(0, Server.get().store.count("psm", "accountId", me.get("id")));
	}

	@Test
	public void postsAMomentWithPicturesAndRefusesAnEmptyOne() throws Exception {
		Rec me = Session.loginAs("13800000082");
		moment(user("小红"), "风景");
		ZurenquanListActivity a = feed();
		a.findViewById(R.id.btn_modify).performClick();
		// The post form is started for a result. answer later delivers that result, so the feed
		// reloads with the new moment first.
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		ZurenquanAddActivity f = Robolectric.buildActivity(ZurenquanAddActivity.class, add.intent).setup().get();
		// Saving with no content is refused with a toast and keeps the form open.
		f.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入内容！", toast());
		((EditText) f.findViewById(R.id.edt_content)).setText("今天爬山");
		// Each call adds one picture, so the stored moment ends up with two.
		picture(f);
		picture(f);
		f.findViewById(R.id.btn_save).performClick();
		await(f::isFinishing);
		answer(a, add, f);
		assertEquals("今天爬山", text(row(list(a, R.id.zurenquan_list_view), 0), R.id.tv_content));
		Rec m = Server.get().store.first("psm", "accountId", me.get("id"));
		assertEquals(2, ((List<?>) m.get("pics")).size());
	}

	@Test
	public void detailTakesARepliesAPraiseAndDeletesMyReply() {
		Rec her = user("小红");
		Rec m = moment(her, "看日出");
		Server.get().store.add("reply", Rec.of("itemId", m.get("id"), "accountId", user("小明").get("id"), "content", "真美"));
		Session.loginAs("13800000083");
		ZurenquanListActivity a = feed();
		ListView lv = list(a, R.id.zurenquan_list_view);
		row(lv, 0).findViewById(R.id.tv_content).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		ZurenquanDetailActivity d = Robolectric.buildActivity(ZurenquanDetailActivity.class, started.intent).setup().get();
		ViewGroup replies = (ViewGroup) d.findViewById(R.id.layout_reply);
		await(() -> replies.getChildCount() == 1);
		assertEquals("真美", text(replies.getChildAt(0), R.id.tv_content));
		// A long press on someone else's reply opens no dialog. Only my own reply offers delete
		// further down.
		replies.getChildAt(0).performLongClick();
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
		((EditText) d.findViewById(R.id.edt_comment)).setText("  ");
		d.findViewById(R.id.btn_ok).performClick();
		await(() -> toast().equals("请输入回复内容"));
		assertTrue(d.findViewById(R.id.btn_ok).isEnabled());
		((EditText) d.findViewById(R.id.edt_comment)).setText("我也想去");
		// Gives the screen a focused view, as typing into the field would, before sending.
		shadowOf(d).setCurrentFocus(d.findViewById(R.id.edt_comment));
		d.findViewById(R.id.btn_ok).performClick();
		await(() -> replies.getChildCount() == 2);
		// The reply leaves the moment's author one notice of type reply.
		assertEquals(1, Server.get().store.count("notice", "accountId", her.get("id"), "type", "reply"));
		d.findViewById(R.id.layout_praise).performClick();
		await(() -> text(d.getWindow().getDecorView(), R.id.tv_praise).equals("1"));
		// A second praise of the same moment is refused with a toast.
		d.findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("您已经赞过了"));
		replies.getChildAt(1).performLongClick();
		tap("删除");
		await(() -> replies.getChildCount() == 1);
		assertEquals(1, Server.get().store.count("reply", "itemId", m.get("id")));
		d.onBackPressed();
		// Passing the detail screen's result back updates the feed row. It shows one reply (two
		// minus the deleted one) and one praise.
		answer(a, started, d);
		assertEquals("1 1", text(row(lv, 0), R.id.tv_comments) + " " + text(row(lv, 0), R.id.tv_praise));
	}

	@Test
	public void aMomentTheServerDoesNotKnowStillClosesOnBack() {
		Session.loginAs("13800000083");
		// No moment has id 999, yet the screen must still take a praise tap and close on back.
		ZurenquanDetailActivity d = Robolectric.buildActivity(ZurenquanDetailActivity.class, new Intent().putExtra("id", "999")).setup().get();
		Session.idle();
		d.findViewById(R.id.layout_praise).performClick();
		d.onBackPressed();
		assertTrue(d.isFinishing());
	}

	@Test
	public void aReplyOnMyMomentShowsTheNoticeBarOnTheFeedAndItsTapOpensTheNotices() {
		Rec me = Session.loginAs("13800000085");
		Rec m = moment(me, "看日出");
		ActivityController<ZurenquanListActivity> c = Robolectric.buildActivity(ZurenquanListActivity.class).setup();
		ZurenquanListActivity a = c.get();
		await(() -> rows(list(a, R.id.zurenquan_list_view)) == 1);
		View bar = a.findViewById(R.id.layout_message);
		assertEquals(View.GONE, bar.getVisibility());
		// The notice arrives after the feed has loaded, so only the pause and resume below make
		// the feed fetch it.
		notice(me, "MOMENTS", user("小明"), "reply", "psm", m);
		c.pause().resume();
		await(() -> bar.getVisibility() == View.VISIBLE);
		// One unseen notice gives the bar a count of 1. Tapping the bar hides it and opens the
		// notice list.
		assertEquals("1条新消息", text(bar, R.id.tv_message));
		bar.performClick();
		assertEquals(View.GONE, bar.getVisibility());
		ZurenquanMessageActivity n = Robolectric.buildActivity(ZurenquanMessageActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = list(n, R.id.zurenquan_message_list_view);
		// The list holds two rows, with the reply notice first.
		await(() -> rows(lv) == 2);
		assertEquals("小明 我也去", text(row(lv, 0), R.id.tv_name) + " " + text(row(lv, 0), R.id.tv_content));
	}

	@Test
	public void notificationsListTheUnseenThenAllAndPartnerOnesApart() {
		Rec me = Session.loginAs("13800000084");
		// The reset leaves my account on the server signed out. The second login below then
		// fetches the counts with all notices in place.
		Session.reset();
		Rec m = moment(me, "看日出"), p = Server.get().store.add("psm", Rec.of("type", "partner", "accountId", me.get("id"),
				"content", "结伴去西藏", "pics", List.of(Server.get().url() + "a.jpg")));
		// A seen praise (isvalid 0), an unseen reply and an unseen partner praise. Only the reply
		// counts, giving 1.
		notice(me, "MOMENTS", user("老王"), "praise", "psm", m).set("isvalid", 0);
		notice(me, "MOMENTS", user("小明"), "reply", "psm", m);
		notice(me, "PARTNER", user("小红"), "praise", "psm", p);
		Session.loginAs("13800000084");
		await(() -> ZurenquanMessageProxy.getInstance().getCount() == 1);
		ZurenquanMessageActivity a = conversation("关注人的动态", ZurenquanMessageActivity.class);
		assertEquals("旅友圈", text(a.getWindow().getDecorView(), R.id.tv_list_title));
		ListView lv = list(a, R.id.zurenquan_message_list_view);
		await(() -> rows(lv) == 2);
		// The reply's text next to the content of the moment it answers.
		assertEquals("我也去 看日出", text(row(lv, 0), R.id.tv_content) + " " + text(row(lv, 0), R.id.tv_text));
		// The second row carries the show-more view. Clicking position 2 then lists the seen
		// notices too, led by the seen praise.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.layout_show_more).getVisibility());
		lv.performItemClick(null, 2, 0);
		await(() -> rows(lv) == 2 && text(row(lv, 0), R.id.tv_name).equals("老王"));
		ZurenquanMessageActivity b = conversation("结伴信息", ZurenquanMessageActivity.class);
		// Partner notices sit in their own conversation. The partner moment's one picture makes
		// its image view visible.
		ListView partner = list(b, R.id.zurenquan_message_list_view);
		await(() -> rows(partner) == 2);
		assertEquals("小红", text(row(partner, 0), R.id.tv_name));
		assertEquals(View.VISIBLE, row(partner, 0).findViewById(R.id.iv_zurenquan).getVisibility());
	}
}
