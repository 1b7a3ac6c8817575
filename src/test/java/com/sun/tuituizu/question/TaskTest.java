/*
 * Robolectric tests for share tasks: the hub, a task's detail, and the lists of finished tasks.
 * State carries between screens through the server store and through UserInfo's static points and
 * bind flags. It also carries through QuestionUtils' cooldown state, which tearDown clears along
 * with the Session. detail() opens a task the way the list does, bind() stores accounts and
 * refreshes the flags, and caption() reads a share button. Login, clicks, rows and next-activity
 * lookups come from PointsKit.
 */
package com.sun.tuituizu.question;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.PointsKit.*;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.BindActivity;
import com.sun.tuituizu.activity.HelpActivity;
import com.sun.tuituizu.model.QuestionUtils;
import com.sun.tuituizu.model.TaskInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.task.MakeTaskListActivity;
import com.sun.tuituizu.task.NoSHTaskListActivity;
import com.sun.tuituizu.task.OKSHTaskListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Rec;
import server.Server;

/** Share tasks: the task hub, a task's shares and the points they earn, the done, approved and unreviewed lists. */
@RunWith(AppTestRunner.class)
public class TaskTest {
	@After
	public void tearDown() {
		Session.reset();
		// An empty state is passed so that a share made in one test does not leave a button
		// disabled in the next.
		QuestionUtils.getInstance().updateState(new JSONObject()); // the cooldowns the app keeps
	}

	private static QuestionDetailActivity detail(int task) throws Exception {
		// The task record is read from the store by id and wrapped as a TaskInfo. It goes in under
		// "task", as the hub's list does when a row is tapped.
		TaskInfo t = new TaskInfo(new JSONObject(Server.get().store.get("task", task)));
		QuestionDetailActivity d = open(QuestionDetailActivity.class, new Intent().putExtra("task", t));
		// The footer becomes visible once the share buttons are ready, so callers can click them
		// straight away.
		await(() -> d.findViewById(R.id.app_footer).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Binds the user's accounts of the platforms, as the bind screen does. */
	private static void bind(Rec u, String... platforms) {
		// One bind record is added per platform, with an openId made from the platform and the
		// user id; for example, "Wechat" and id 7 give "Wechat7".
		for (String p : platforms) Server.get().store.add("bind", Rec.of("accountId", u.get("id"), "type", p, "openId", p + u.get("id"), "nickname", "昵称"));
		// checkBind asks the server again. The await below waits until UserInfo reports the first
		// platform as bound.
		UserInfo.checkBind(RuntimeEnvironment.getApplication(), null);
		await(() -> UserInfo.isBind(platforms[0]));
	}

	/** A share button's caption, or "" while it is disabled. */
	private static String caption(Activity a, int id) {
		View b = a.findViewById(id);
		// The caption is the second child of the button's first child group. A disabled button
		// yields "", whatever its text.
		return b.isEnabled() ? ((TextView) ((ViewGroup) ((ViewGroup) b).getChildAt(0)).getChildAt(1)).getText().toString() : "";
	}

	@Test
	public void theTaskHubOpensTheTaskListHelpAndRules() {
		// Tab 1 of the started main screen is the task hub, and no one is logged in.
		Activity hub = Session.tab(Session.start(), 1);
		click(hub, R.id.imageWeixin);
		QuestionListActivity l = next(QuestionListActivity.class);
		ListView lv = list(l, R.id.question_list_view);
		await(() -> lv.getAdapter() != null);
		// With no login, row 0 shows the logged-out nickname. Row 3 holds task 3.
		assertEquals("未登录 【微信任务】写一篇游记", text(row(lv, 0), R.id.tv_nickname) + " " + text(row(lv, 3), R.id.tv_task_subject));
		tapRow(lv, 3);
		// Tapping row 3 starts the detail with the TaskInfo of task "3".
		assertEquals("3", ((TaskInfo) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("task")).getid());
		click(l, R.id.btn_help);
		// The list's help opens a dialog, while the hub's help button opens an activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(hub, R.id.imageHelp);
		next(HelpActivity.class);
		click(hub, R.id.imageRuler);
		QuestionRulesActivity r = next(QuestionRulesActivity.class);
		assertEquals("file:///android_asset/rulers.html", shadowOf((WebView) r.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void sharesATaskToMomentsForPointsOncePerCooldown() throws Exception {
		// The user logs in with 0 points, so after one share both counters should read 5.
		Rec me = login("13800000011", 0);
		bind(me, "Wechat");
		QuestionDetailActivity d = detail(1);
		assertEquals("分享至微信", caption(d, R.id.btn_share_weixin));
		click(d, R.id.btn_share_weixin);
		await(() -> d.findViewById(R.id.layout_tips).getVisibility() == View.VISIBLE);
		// 0 + 5 = 5, both in the store's shengjifen and in the app's UserInfo.jifen.
		assertEquals("任务完成，增加5积分 5 5", text(d, R.id.tv_tips) + " " + me.num("shengjifen") + " " + UserInfo.jifen);
		// After the share, the WeChat button is disabled for the cooldown.
		await(() -> "".equals(caption(d, R.id.btn_share_weixin)));
		QuestionDetailActivity other = detail(2);
		await(() -> caption(other, R.id.btn_share_qq).equals("分享至QQ"));
		// Task 2's WeChat button is disabled too, so the cooldown applies to the platform, not
		// only to the one task.
		assertEquals("", caption(other, R.id.btn_share_weixin));
		click(other, R.id.btn_share_qq);
		// QQ is not bound for this user, so the click shows a toast and opens the bind screen
		// instead of sharing.
		assertEquals("未绑定QQ帐号", toast());
		next(BindActivity.class);
	}

	@Test
	public void listsTheDoneApprovedAndUnreviewedTasks() throws Exception {
		Rec me = login("13800000011", 0);
		// Both platforms are bound, so task 1 can be shared to WeChat and task 3 to QQ.
		bind(me, "QQ", "Wechat");
		click(detail(1), R.id.btn_share_weixin);
		await(() -> Server.get().store.count("share") == 1);
		QuestionDetailActivity review = detail(3);
		click(review, R.id.btn_share_qq);
		await(() -> Server.get().store.count("share") == 2);
		// Points are still 5: only the task 1 share paid out, and the task 3 share is waiting for
		// review.
		assertEquals(5, me.num("shengjifen"));
		ListView done = list(open(MakeTaskListActivity.class, new Intent()), R.id.message_list_view);
		await(() -> done.getAdapter() != null);
		// The finished list puts the newer task 3 share first, as unreviewed, and the task 1 share
		// after it, as approved.
		assertEquals("状态：未审核 状态：已通过", text(row(done, 0), R.id.tv_status) + " " + text(row(done, 1), R.id.tv_status));
		ListView no = list(open(NoSHTaskListActivity.class, new Intent()), R.id.message_list_view);
		ListView ok = list(open(OKSHTaskListActivity.class, new Intent()), R.id.message_list_view);
		await(() -> no.getAdapter() != null && ok.getAdapter() != null);
		// The unreviewed list holds task 3 and the approved list holds task 1.
		assertEquals("【微信任务】写一篇游记 【微信任务】春游踏青好去处", text(row(no, 0), R.id.tv_title) + " " + text(row(ok, 0), R.id.tv_title));
		tapRow(done, 0);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		QuestionDetailActivity d = next(QuestionDetailActivity.class);
		await(() -> d.findViewById(R.id.app_footer).getVisibility() == View.VISIBLE);
		// A detail opened from the finished list hides the QQ share button.
		assertEquals(View.GONE, d.findViewById(R.id.btn_share_qq).getVisibility());
	}
}
