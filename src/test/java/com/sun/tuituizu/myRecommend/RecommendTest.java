/*
 * Tests the recommended-spot screens (list, add, detail) against the in-process server store. Each
 * test seeds user, recommend and reply records through the Ui helpers and opens screens with
 * intents that are either built by hand or captured from what another screen started. It waits for
 * asynchronous loads, then checks rows, toasts, the clipboard, store rows and returned results. A
 * spot is stored as one content string, "name_reason", which the screens show split in two.
 * returnTo hands a finished screen's result back to its caller so the caller's list shows the
 * change.
 */
package com.sun.tuituizu.myRecommend;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renredex.imagepicker.AndroidImagePicker;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.BaiduMapSelectPositonActivity;
import com.sun.tuituizu.jieban.PersonInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.model.myworld.Result;
import com.sun.tuituizu.service.GeTuiIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import server.Rec;

/** Recommended spots: a user's list, adding one, and one recommendation's detail. */
@RunWith(AppTestRunner.class)
public class RecommendTest {
	/**
	 * Runs after every test so logins and records made through Session do not carry over.
	 */
	@After
	public void tearDown() {
		Session.reset();
	}

	@Test
	public void listsAUsersSpotsFromTheProfileToPraiseCopyReportAndOpen() throws Exception {
		Rec li = user("小李");
		db().add("recommend", Rec.of("accountId", li.str("id"), "content", "西湖_春天的断桥很美"));
		Session.loginAs("13800000021");
		// The profile is built from a hand-made card whose id is the seeded user's, so its
		// recommendation entry leads to that user's list.
		PersonInfo p = open(PersonInfo.class, new Intent().putExtra("info", new XiehouInfo(new JSONObject()
				.put("id", li.str("id")).put("nickname", "小李").put("birthday", "1996-05-01")
				.put("recommendContent", "西湖_春天的断桥很美"))));
		p.findViewById(R.id.ll_recommend).performClick();
		RecommendListActivity a = open(RecommendListActivity.class, shadowOf(p).getNextStartedActivity());
		await(() -> rows(a) == 1);
		View r = row(a, 0);
		// "西湖_春天的断桥很美" is split at the underscore into the spot and the reason; another user's row
		// offers "举报".
		assertEquals("西湖 春天的断桥很美 举报", text(r, R.id.tv_content) + " " + text(r, R.id.txt_reason) + " " + text(r, R.id.tv_report));
		r.findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("我感兴趣"));
		// After one praise the row's count reads 1.
		assertEquals("1", text(row(a, 0), R.id.tv_praise));
		r.findViewById(R.id.tv_content).performLongClick();
		tap("复制内容");
		// Copying puts only the spot name on the clipboard, not the reason.
		assertEquals("西湖", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		r.findViewById(R.id.layout_btn_report).performClick();
		tap("冒充我");
		// Choosing a reason stores exactly one report against that user with those words.
		await(() -> db().count("report", "reportedId", li.str("id"), "words", "冒充我") == 1);
		r.findViewById(R.id.tv_content).performClick();
		// Tapping the content starts the detail screen with the full, unsplit content.
		assertEquals("西湖_春天的断桥很美", ((Result) shadowOf(a).getNextStartedActivity().getSerializableExtra("info")).getContent());
	}

	@Test
	public void ownListCountsAPraiseOnceAndDeletesAfterConfirming() {
		Rec me = Session.loginAs("13800000022");
		db().add("recommend", Rec.of("accountId", me.str("id"), "content", "黄山_云海"));
		RecommendListActivity a = open(RecommendListActivity.class, new Intent());
		await(() -> rows(a) == 1);
		View r = row(a, 0);
		// The user's own row shows "删除" where other rows show "举报".
		assertEquals("删除", text(r, R.id.tv_report));
		r.findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("我感兴趣"));
		r.findViewById(R.id.layout_praise).performClick();
		// A second praise from the same user is refused, and the count stays at 1.
		await(() -> toast().equals("您已经赞过了"));
		assertEquals("1", text(row(a, 0), R.id.tv_praise));
		r.findViewById(R.id.layout_btn_report).performClick();
		tap("确定");
		// Deleting takes a confirmation, then removes both the row and the stored record.
		await(() -> rows(a) == 0);
		assertEquals(0, db().count("recommend"));
	}

	@Test
	public void addsASpotWithAPictureAndAPlaceFromTheOwnList() throws Exception {
		Rec me = Session.loginAs("13800000023");
		RecommendListActivity list = open(RecommendListActivity.class, new Intent());
		await(() -> rows(list) == 0);
		list.findViewById(R.id.img_camera).performClick();
		// The add screen is started for a result, and the intent is kept so returnTo can answer it
		// later.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		AddMyRecommend a = open(AddMyRecommend.class, started);
		((EditText) a.findViewById(R.id.edt_content)).setText("西湖");
		((EditText) a.findViewById(R.id.edt_reason)).setText("断桥残雪");
		a.findViewById(R.id.ll_location).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		BaiduMapSelectPositonActivity m = open(BaiduMapSelectPositonActivity.class, pick);
		((EditText) m.findViewById(R.id.edt_name)).setText("杭州");
		m.findViewById(R.id.btn_ok).performClick();
		// The map picker's result fills in the place name.
		returnTo(a, pick, m);
		assertEquals("杭州", text(a, R.id.txt_location));
		// Writes a 200×100 JPEG into the cache directory and reports it to the image picker as a
		// photo just taken.
		File f = new File(a.getCacheDir(), "spot.jpg");
		try (OutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		AndroidImagePicker.getInstance().notifyPictureTakeComplete(f.getPath());
		a.findViewById(R.id.txt_submit).performClick();
		await(a::isFinishing);
		Rec saved = db().first("recommend", "accountId", me.str("id"));
		// Spot and reason are joined with an underscore when saved.
		assertEquals("西湖_断桥残雪", saved.str("content"));
		assertEquals(1, ((List<?>) saved.get("pics")).size());
		returnTo(list, started, a);
		// Once the add screen's result is returned, the list reloads and shows the new spot as its
		// only row.
		assertEquals("西湖 1", text(row(list, 0), R.id.tv_content) + " " + rows(list));
	}

	@Test
	public void addRefusesAnEmptySpotOrReason() {
		Session.loginAs("13800000023");
		AddMyRecommend a = open(AddMyRecommend.class, new Intent());
		a.findViewById(R.id.txt_submit).performClick();
		// With both fields empty, the spot check comes first.
		assertEquals("请填写推荐的景区", toast());
		((EditText) a.findViewById(R.id.edt_content)).setText("西湖");
		((EditText) a.findViewById(R.id.edt_reason)).setText("  ");
		a.findViewById(R.id.txt_submit).performClick();
		// A reason made only of spaces is refused like an empty one.
		assertEquals("请填写推荐理由", toast());
		Session.idle();
		// Idling first lets any pending request run, so a count of 0 shows that nothing was saved.
		assertEquals(0, db().count("recommend"));
	}

	@Test
	public void detailRepliesToThePostAndToAUserPraisesAndReturnsTheCounts() {
		Rec li = user("小李");
		Rec post = db().add("recommend", Rec.of("accountId", li.str("id"), "content", "西湖_断桥"));
		// The post starts with one reply by its author.
		db().add("reply", Rec.of("on", "recommend", "postId", post.str("id"), "accountId", li.str("id"), "content", "欢迎来玩"));
		Rec me = Session.loginAs("13800000024");
		// The id extra opens 小李's list instead of the viewer's own.
		RecommendListActivity list = open(RecommendListActivity.class, new Intent().putExtra("id", li.str("id")));
		await(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.layout_comment).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		RecommenDetialActivity d = open(RecommenDetialActivity.class, started);
		// The bottom bar becomes visible only after the detail has loaded.
		await(() -> d.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
		LinearLayout replies = (LinearLayout) d.findViewById(R.id.layout_reply);
		send(d, "我也想去");
		// The reply is added after the existing one, giving 2 rows.
		await(() -> replies.getChildCount() == 2);
		replies.getChildAt(0).performClick();
		// Tapping a reply by 小李 makes the next comment an answer to him.
		assertEquals("回复小李", ((EditText) d.findViewById(R.id.edt_comment)).getHint().toString());
		send(d, "几月去好");
		await(() -> replies.getChildCount() == 3);
		assertEquals("回复小李几月去好", text(replies.getChildAt(2), R.id.tv_content));
		// An answer is shown with the "回复小李" prefix, and its record carries his id as touserId.
		assertEquals(li.str("id"), db().first("reply", "content", "几月去好").str("touserId"));
		d.findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("我感兴趣"));
		// The praise line names the viewer and counts 1.
		assertEquals(me.str("nickname") + "、等1人感兴趣", text(d, R.id.tv_praise_list));
		replies.getChildAt(1).findViewById(R.id.img_head).performClick();
		// Tapping the head of the viewer's own reply, at row 1, opens a profile with the viewer's
		// id as user_id.
		assertEquals(me.str("id"), shadowOf(d).getNextStartedActivity().getStringExtra("user_id"));
		d.findViewById(R.id.app_back).performClick();
		returnTo(list, started, d);
		View r = row(list, 0);
		// Going back returns the new counts to the list: 3 replies and 1 praise.
		assertEquals("3 1", text(r, R.id.tv_comments) + " " + text(r, R.id.tv_praise));
	}

	@Test
	public void ownDetailFromAPushShowsRepliesOnceDeletesOneAndThePost() throws Exception {
		Rec me = Session.loginAs("13800000025");
		Rec post = db().add("recommend", Rec.of("accountId", me.str("id"), "content", "黄山_云海"));
		Rec li = user("小李");
		db().add("reply", Rec.of("on", "recommend", "postId", post.str("id"), "accountId", li.str("id"), "content", "真美"));
		db().add("reply", Rec.of("on", "recommend", "postId", post.str("id"), "accountId", li.str("id"), "content", "去过"));
		// A push of type 3 carrying the post id makes the service start the detail screen.
		Robolectric.setupService(GeTuiIntentService.class).onReceiveMessageData(RuntimeEnvironment.getApplication(),
				new GTTransmitMessage(("{\"type\":3,\"id\":\"" + post.str("id") + "\"}").getBytes()));
		RecommenDetialActivity d = open(RecommenDetialActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		await(() -> d.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE);
		LinearLayout replies = (LinearLayout) d.findViewById(R.id.layout_reply);
		assertEquals("黄山 2", text(d, R.id.tv_content) + " " + replies.getChildCount());
		send(d, "");
		// An empty comment is refused with a toast.
		assertEquals("请输入留言内容！", toast());
		replies.getChildAt(0).performLongClick();
		tap("删除");
		await(() -> replies.getChildCount() == 1);
		// Deleting the first reply (真美) leaves only 去过, and the comment count drops to 1.
		assertEquals("1 去过", text(d, R.id.tv_comments) + " " + db().first("reply", "postId", post.str("id")).str("content"));
		d.findViewById(R.id.layout_btn_report).performClick();
		tap("确定");
		await(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("delete", shadowOf(d).getResultIntent().getStringExtra("type"));
		// Deleting the post finishes the screen with RESULT_OK and type "delete", and its replies
		// are removed from the store as well.
		assertTrue(db().where("reply", "postId", post.str("id")).isEmpty());
	}
}
