/*
 * Robolectric tests for the post screens. They run against an in-process store reached through
 * db(), user() and Session.loginAs. One test goes from a profile to the user's post list, then to
 * a post's detail, where it replies, praises and reports. It then returns to the list and checks
 * the list's counters. The other tests open the detail from a push: pushed() hands a type-2 JSON
 * payload to GeTuiIntentService and opens the activity the service starts. These cover deleting a
 * reply and the post, a post that is gone, and what a long click does for someone who is neither
 * the post's author nor the reply's author.
 */
package com.sun.tuituizu.myworld;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.myRecommend.Ui.db;
import static com.sun.tuituizu.myRecommend.Ui.open;
import static com.sun.tuituizu.myRecommend.Ui.returnTo;
import static com.sun.tuituizu.myRecommend.Ui.row;
import static com.sun.tuituizu.myRecommend.Ui.rows;
import static com.sun.tuituizu.myRecommend.Ui.send;
import static com.sun.tuituizu.myRecommend.Ui.tap;
import static com.sun.tuituizu.myRecommend.Ui.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.igexin.sdk.message.GTTransmitMessage;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.jieban.PersonInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.service.GeTuiIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Rec;

/** "My world": a user's posts from the profile, and a post's detail, also as a push opens it. */
@RunWith(AppTestRunner.class)
public class MyWorldTest {
	@After
	public void tearDown() {
		// Each test logs in and adds records of its own, so the shared Session is reset after
		// every test.
		Session.reset();
	}

	/**
	 * Delivers a push the way the push service receives one, then opens the screen it started. For
	 * a postId of "99", the body is {"type":2,"id":"99"}. The id is pasted in unescaped, so it
	 * must be plain text with no quotes.
	 */
	private static MyWordDetailActivity pushed(String postId) {
		Robolectric.setupService(GeTuiIntentService.class).onReceiveMessageData(RuntimeEnvironment.getApplication(),
				new GTTransmitMessage(("{\"type\":2,\"id\":\"" + postId + "\"}").getBytes()));
		// The next started activity is read from the application, not from an activity, because
		// the service is what starts the detail.
		return open(MyWordDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void listsAUsersPostsFromTheProfileAndRepliesPraisesAndReportsInTheDetail() throws Exception {
		// The author is a different user from the viewer who logs in below. Their two posts are
		// stored first, so the list has exactly two rows.
		Rec li = user("小李");
		db().add("mw", Rec.of("accountId", li.str("id"), "content", "今天爬了泰山"));
		db().add("mw", Rec.of("accountId", li.str("id"), "content", "日出真美"));
		Rec me = Session.loginAs("13800000031");
		// The profile gets an XiehouInfo under "info", the same extra the push service sends when
		// it opens a profile.
		PersonInfo p = open(PersonInfo.class, new Intent().putExtra("info", new XiehouInfo(new JSONObject()
				.put("id", li.str("id")).put("nickname", "小李").put("birthday", "1996-05-01").put("myWorldContent", "日出真美"))));
		p.findViewById(R.id.ll_my_world).performClick();
		MyWorldActivity list = open(MyWorldActivity.class, shadowOf(p).getNextStartedActivity());
		// The list loads asynchronously. Row 0 is the post added second, so the list shows the
		// newest post first.
		await(() -> rows(list) == 2);
		assertEquals("日出真美", text(row(list, 0), R.id.tv_content));
		row(list, 0).performClick();
		// The intent is kept so that returnTo can later hand the detail's result back to this
		// list.
		Intent started = shadowOf(list).getNextStartedActivity();
		MyWordDetailActivity d = open(MyWordDetailActivity.class, started);
		// The bottom bar turning visible is taken as the sign that the post has loaded and can be
		// replied to.
		await(() -> d.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
		send(d, "在哪看的？");
		await(() -> ((LinearLayout) d.findViewById(R.id.layout_reply)).getChildCount() == 1);
		d.findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("我感兴趣"));
		// With one praise, the line shows the viewer's own nickname followed by a count of 1.
		assertEquals(me.str("nickname") + "、等1人感兴趣", text(d, R.id.tv_praise_list));
		d.findViewById(R.id.layout_btn_report).performClick();
		tap("垃圾营销");
		// The report is stored against the author's account id, not the post's id.
		await(() -> db().count("report", "reportedId", li.str("id")) == 1);
		d.findViewById(R.id.app_back).performClick();
		// After returnTo passes the detail's result back, row 0 shows the reply and praise made
		// above, which gives "1 1".
		returnTo(list, started, d);
		View r = row(list, 0);
		assertEquals("1 1", text(r, R.id.tv_comments) + " " + text(r, R.id.tv_praise));
	}

	@Test
	public void ownPostFromAPushShowsRepliesOnceDeletesOneAndThePost() {
		Rec me = Session.loginAs("13800000032");
		// The logged-in user owns this post. The two replies come from someone else, so here the
		// owner deletes another person's reply.
		Rec post = db().add("mw", Rec.of("accountId", me.str("id"), "content", "日出真美"));
		Rec li = user("小李");
		db().add("reply", Rec.of("on", "mw", "postId", post.str("id"), "accountId", li.str("id"), "content", "真美"));
		db().add("reply", Rec.of("on", "mw", "postId", post.str("id"), "accountId", li.str("id"), "content", "去过"));
		MyWordDetailActivity d = pushed(post.str("id"));
		await(() -> d.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
		LinearLayout replies = (LinearLayout) d.findViewById(R.id.layout_reply);
		// Two replies give two child views, so each reply is rendered once, not twice.
		assertEquals("日出真美 2", text(d, R.id.tv_content) + " " + replies.getChildCount());
		// The long click is on the second reply, "去过", so only the first reply, "真美", should
		// remain in the store.
		replies.getChildAt(1).performLongClick();
		tap("删除");
		await(() -> replies.getChildCount() == 1);
		assertEquals("真美", db().first("reply", "postId", post.str("id")).str("content"));
		// On one's own post, this same button deletes the post once the dialog is confirmed.
		d.findViewById(R.id.layout_btn_report).performClick();
		tap("确定");
		await(d::isFinishing);
		// A result of type "delete" tells the screen that opened the detail that the post is gone.
		assertEquals("delete", shadowOf(d).getResultIntent().getStringExtra("type"));
		assertNull(db().get("mw", post.str("id")));
	}

	@Test
	public void aPushOfAPostNoLongerThereSaysSoAndCloses() {
		Session.loginAs("13800000033");
		// No post has id "99", so the detail shows a toast and finishes by itself.
		MyWordDetailActivity d = pushed("99");
		await(d::isFinishing);
		assertEquals("内容不存在", toast());
	}

	@Test
	public void othersCannotDeleteRepliesTheyDidNotWriteOnPostsNotTheirs() {
		Rec li = user("小李");
		// The post and its reply both belong to 小李, and the viewer who logs in next is a third
		// user.
		Rec post = db().add("mw", Rec.of("accountId", li.str("id"), "content", "日出真美"));
		db().add("reply", Rec.of("on", "mw", "postId", post.str("id"), "accountId", li.str("id"), "content", "真美"));
		Session.loginAs("13800000034");
		MyWordDetailActivity d = pushed(post.str("id"));
		await(() -> d.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
		((LinearLayout) d.findViewById(R.id.layout_reply)).getChildAt(0).performLongClick();
		// The button offers reporting, not deleting, because the viewer is not the owner.
		assertEquals("举报", text(d, R.id.tv_report));
		// The long click opens no dialog, so there is no way to delete someone else's reply.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
