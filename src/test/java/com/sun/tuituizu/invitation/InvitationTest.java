/*
 * Tests for invitations: the list in launcher slot 10 with paging, refresh and category tabs;
 * praise, report and delete from the list; posting through the category dialog, the sports picker
 * and the add form; the add form's checks; the detail's replies, praises, copy and delete; and the
 * Invite notices reached from the conversation list. Robolectric only records started activities,
 * so the tests build each started screen from its intent and hand its result back with answer. The
 * public static helpers (user, list, rows, row, tap, answer, picture, notice, conversation) are
 * shared with other test classes.
 */
package com.sun.tuituizu.invitation;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.sun.tuituizu.city.CityPickerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.easemob.chatuidemo.ui.EMMainActivity;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.jieban.JiebanListActivity;
import com.sun.tuituizu.tab.HomeNewTabActivity;
import com.sun.tuituizu.tab.MainTabActivity;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import java.util.ArrayList;

import server.Rec;
import server.Server;

/** Invitations: the list (slot 10), posting one, its detail, and the messages about mine. */
@RunWith(AppTestRunner.class)
public class InvitationTest {
	@After
	public void tearDown() {
		// Clears the session after each test. The store keeps its records, as the second half of
		// onlyAuthorsMayDeleteRepliesAndTheAuthorDeletesTheInvitation relies on.
		Session.reset();
	}

	public static Rec user(String nickname) {
		// Stores a user with a nickname, sex 女 and an empty picture. The returned record carries
		// the id that the store assigns.
		return Server.get().store.add("user", Rec.of("nickname", nickname, "sex", "女", "personPic", ""));
	}

	static Rec invite(Rec author, int type, String content) {
		// Every invitation gets the same place, a 2030 time and charge 1, which the list shows as
		// 我买单. The type sets the category.
		return Server.get().store.add("invite", Rec.of("accountId", author.get("id"), "type", type, "content", content,
				"place", "杭州", "addtime", "2030-01-01 10:00", "tripnumber", "2", "sex", "0", "charge", "1",
				"triptype", "1", "pics", new ArrayList<>()));
	}

	public static ListView list(Activity a, int id) {
		// The screens use pull-to-refresh lists, so the adapter lives on the wrapped ListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	public static int rows(ListView lv) {
		// Only data rows are counted: an adapter of 12 with one header and one footer gives 10.
		// Before the adapter is set, the count is 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row view of item i, as the list would show it. */
	public static View row(ListView lv, int i) {
		// Indexes past the header views and passes no convertView, so each call builds a new row
		// carrying the listeners the adapter attaches.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}


	/** Clicks the button or list item showing text in the dialog shown last. */
	public static void tap(String text) {
		// The text serves as the failure message, so a miss names what was not found. Idling
		// afterwards lets the click's effects run.
		assertTrue(text, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
		Session.idle();
	}

	/**
	 * Searches depth-first. An AdapterView's items are built through its adapter and searched with
	 * find. Any other TextView, buttons included, matches only on its exact full text.
	 */
	private static boolean tap(View v, String text) {
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int i = 0; i < av.getAdapter().getCount(); i++) {
				View item = av.getAdapter().getView(i, null, av);
				// The || true makes a match count as found even when no item listener handles the
				// click.
				if (find(item, text) != null) return av.performItemClick(item, i, i) || true;
			}
		} else if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v.performClick() || true;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/**
	 * Returns the first TextView under v, depth-first, whose text equals text exactly, or null
	 * when none matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Answers an activity started for a result with the result the started screen set. */
	public static void answer(Activity from, IntentForResult started, Activity screen) {
		// Delivers the started screen's result code and intent to the screen that started it, as
		// the system would on return, then idles so the starter can react.
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Session.idle();
	}

	public static void picture(Activity a) throws Exception {
		// The nanoTime suffix gives each picture its own file in the cache directory. An 80 by 60
		// JPEG is written there and reported to the image picker singleton as a photo just taken.
		File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
		try (OutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		AndroidImagePicker.getInstance().notifyPictureTakeComplete(f.getPath());
	}

	@Test
	public void listPagesByCategoryAndSwitchesToTheOtherLists() {
		Rec her = user("小红");
		// Eleven type-2 invitations and one type-5 invitation make 12. The first page shows 10,
		// with the last one added on top.
		for (int i = 1; i <= 11; i++) invite(her, 2, "漂流" + i);
		invite(her, 5, "打球");
		MainTabActivity frame = Session.start();
		InvitationListActivity a = (InvitationListActivity) Session.tab(frame, 10);
		ListView lv = list(a, R.id.invitation_list_view);
		await(() -> rows(lv) == 10);
		assertEquals("打球", text(row(lv, 0), R.id.tv_content));
		assertEquals("小红 我买单", text(row(lv, 0), R.id.tv_name) + " " + text(row(lv, 0), R.id.tv_fee));
		// Loading more appends the remaining two, so the first 漂流 invitation added ends up as row
		// 11.
		a.more();
		await(() -> rows(lv) == 12);
		assertEquals("漂流1", text(row(lv, 11), R.id.tv_content));
		invite(her, 9, "郊游");
		// A refresh reloads only the first page, so the list drops back to 10 rows with the new 郊游
		// on top.
		a.refreshed(a.refreshing());
		await(() -> text(row(lv, 0), R.id.tv_content).equals("郊游"));
		assertEquals(10, rows(lv));
		((LinearLayout) a.findViewById(R.id.layout_tabs)).getChildAt(5).performClick();
		await(() -> rows(lv) == 1);
		assertEquals("打球", text(row(lv, 0), R.id.tv_content));
		// These two views switch the launcher frame to the partner list and to the home tab.
		a.findViewById(R.id.tv_jieban).performClick();
		Session.idle();
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof JiebanListActivity);
		a.findViewById(R.id.tv_xiehou).performClick();
		Session.idle();
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof HomeNewTabActivity);
	}

	@Test
	public void praisesAndReportsOthersAndDeletesOwnFromTheList() {
		Rec her = user("小红");
		invite(her, 2, "漂流");
		// Logging in after her invitation makes mine the newer one, so mine is row 0 and hers is
		// row 1.
		Rec me = Session.loginAs("13800000071");
		invite(me, 6, "吃饭");
		InvitationListActivity a = Robolectric.buildActivity(InvitationListActivity.class).setup().get();
		ListView lv = list(a, R.id.invitation_list_view);
		await(() -> rows(lv) == 2);
		View hers = row(lv, 1);
		assertEquals("举报", text(hers, R.id.tv_report));
		hers.findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("我感兴趣"));
		assertEquals("1", text(row(lv, 1), R.id.tv_praise));
		// A praise stores one praise notice for the author in the Invite box.
		assertEquals(1, Server.get().store.count("notice", "accountId", her.get("id"), "box", "Invite", "type", "praise"));
		// The row view built earlier still works, because its listeners stay attached after the
		// list reloads.
		hers.findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("您已经感兴趣了"));
		hers.findViewById(R.id.layout_btn_report).performClick();
		// The report reason is chosen from the dialog by its text.
		tap("垃圾营销");
		await(() -> Server.get().store.count("report", "reportedId", her.get("id"), "words", "垃圾营销") == 1);
		View mine = row(lv, 0);
		assertEquals("删除", text(mine, R.id.tv_report));
		mine.findViewById(R.id.layout_btn_report).performClick();
		tap("确定");
		await(() -> rows(lv) == 1);
		assertEquals("漂流", text(row(lv, 0), R.id.tv_content));
		assertEquals(0, Server.get().store.count("invite", "accountId", me.get("id")));
	}

	/** Picks 杭州 in the city picker the add screen opens. */
	static void pickCity(Activity f) {
		f.findViewById(R.id.layout_place).performClick();
		IntentForResult city = shadowOf(f).getNextStartedActivityForResult();
		CityPickerActivity c = Robolectric.buildActivity(CityPickerActivity.class, city.intent).setup().get();
		// Item 6 of the city list is the city this helper picks, and answer passes that choice
		// back to the form.
		shadowOf((ListView) c.findViewById(R.id.lv_city)).performItemClick(6);
		answer(f, city, c);
	}

	static void save(Activity f, String message) {
		// The toast is checked straight after the click, so this helper only suits checks that
		// answer at once.
		f.findViewById(R.id.btn_save).performClick();
		assertEquals(message, toast());
	}

	@Test
	public void postsASportsInvitationWithAPicture() throws Exception {
		Rec me = Session.loginAs("13800000072");
		InvitationListActivity a = Robolectric.buildActivity(InvitationListActivity.class).setup().get();
		// The modify button opens a dialog of categories. Sports opens a picker that was started
		// for a result.
		a.findViewById(R.id.btn_modify).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_sports).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		InvitationSportsPickerActivity p = Robolectric.buildActivity(InvitationSportsPickerActivity.class, pick.intent).setup().get();
		// Item 1 of the grid is 羽毛球, and the form pre-fills it as the title.
		shadowOf((GridView) p.findViewById(R.id.gv_sports)).performItemClick(1);
		p.findViewById(R.id.btn_ok).performClick();
		answer(a, pick, p);
		// Once the picker has answered, the list starts the add form for a result.
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		InvitationAddActivity f = Robolectric.buildActivity(InvitationAddActivity.class, add.intent).setup().get();
		assertEquals("羽毛球", text(f.getWindow().getDecorView(), R.id.edt_title));
		pickCity(f);
		f.findViewById(R.id.layout_time).performClick();
		// Confirming the time dialog keeps its default time.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		f.findViewById(R.id.layout_sex).performClick();
		tap("仅限女性");
		f.findViewById(R.id.layout_fee).performClick();
		tap("AA制");
		shadowOf(f).setCurrentFocus(f.findViewById(R.id.edt_content));
		((EditText) f.findViewById(R.id.edt_content)).setText("周末打羽毛球");
		picture(f);
		f.findViewById(R.id.btn_save).performClick();
		await(f::isFinishing);
		// Handing the form's result to the list puts the new invitation at the top.
		answer(a, add, f);
		ListView lv = list(a, R.id.invitation_list_view);
		assertEquals("周末打羽毛球", text(row(lv, 0), R.id.tv_content));
		Rec inv = Server.get().store.first("invite", "accountId", me.get("id"));
		// Sports is stored as type 5. 仅限女性 is stored as sex 2 and AA制 as charge 0.
		assertEquals("5 羽毛球 杭州 2 0", inv.str("type") + " " + inv.str("title") + " " + inv.str("place") + " "
				+ inv.str("sex") + " " + inv.str("charge"));
		assertEquals(1, ((List<?>) inv.get("pics")).size());
	}

	@Test
	public void addRefusesEachMissingFieldInTurnAndASensitiveWord() {
		Session.loginAs("13800000073");
		// An add form opened without a category starts its checks at the title.
		save(Robolectric.buildActivity(InvitationAddActivity.class).setup().get(), "请填写标题！");
		InvitationListActivity a = Robolectric.buildActivity(InvitationListActivity.class).setup().get();
		a.findViewById(R.id.btn_modify).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_movie).performClick();
		InvitationAddActivity f = Robolectric.buildActivity(InvitationAddActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		// The movie category hides the title, so its checks start at the place.
		assertEquals(View.GONE, f.findViewById(R.id.layout_title).getVisibility());
		save(f, "选择地点！");
		pickCity(f);
		save(f, "选择时间！");
		f.findViewById(R.id.layout_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		save(f, "选择性别！");
		f.findViewById(R.id.layout_sex).performClick();
		tap("不限");
		save(f, "选择费用！");
		f.findViewById(R.id.layout_fee).performClick();
		tap("我买单");
		save(f, "请输入内容！");
		((EditText) f.findViewById(R.id.edt_content)).setText("有人一起代开发票吗");
		// The content holds a sensitive word and is refused, and after idling no invitation has
		// been stored.
		save(f, "抱歉，您提交的内容里包含了敏感词汇，请修改后重新上传");
		Session.idle();
		assertEquals(0, Server.get().store.count("invite"));
	}

	/** Her invitation, with a reply and a praise by him. */
	static Rec herInvitationWithAReply() {
		// She posts one invitation, and he replies once and praises once.
		Rec her = user("小红"), him = user("小明");
		Rec inv = invite(her, 2, "周末去漂流");
		Server.get().store.add("invitereply", Rec.of("itemId", inv.get("id"), "accountId", him.get("id"), "content", "我也去"));
		Server.get().store.add("invitepraise", Rec.of("itemId", inv.get("id"), "accountId", him.get("id")));
		return inv;
	}

	/**
	 * The started array carries the detail's IntentForResult back to the caller, which needs it
	 * later to answer the list. The detail counts as loaded once its scroll view is visible.
	 */
	static InvitationDetailActivity openFirst(InvitationListActivity a, IntentForResult[] started) {
		ListView lv = list(a, R.id.invitation_list_view);
		await(() -> rows(lv) > 0);
		row(lv, 0).findViewById(R.id.layout_detail).performClick();
		started[0] = shadowOf(a).getNextStartedActivityForResult();
		InvitationDetailActivity d = Robolectric.buildActivity(InvitationDetailActivity.class, started[0].intent).setup().get();
		await(() -> d.findViewById(R.id.sv_invitation_detail).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void detailShowsRepliesAndPraisesAndTakesMine() {
		Rec inv = herInvitationWithAReply();
		Rec me = Session.loginAs("13800000074");
		InvitationListActivity a = Robolectric.buildActivity(InvitationListActivity.class).setup().get();
		IntentForResult[] started = new IntentForResult[1];
		InvitationDetailActivity d = openFirst(a, started);
		ViewGroup replies = (ViewGroup) d.findViewById(R.id.layout_reply);
		assertEquals("小明", text(replies.getChildAt(0), R.id.tv_name));
		// The praise list names 小明 and counts one person.
		assertEquals("小明、等1人感兴趣", text(d.getWindow().getDecorView(), R.id.tv_praise_list));
		d.findViewById(R.id.btn_ok).performClick();
		// An empty comment is refused before anything is sent.
		assertEquals("请输入留言内容！", toast());
		((EditText) d.findViewById(R.id.edt_comment)).setText("算我一个");
		shadowOf(d).setCurrentFocus(d.findViewById(R.id.edt_comment));
		d.findViewById(R.id.btn_ok).performClick();
		// The new reply is appended, and the author gets a reply notice.
		await(() -> replies.getChildCount() == 2);
		assertEquals(1, Server.get().store.count("notice", "accountId", inv.get("accountId"), "box", "Invite", "type", "reply"));
		d.findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("我感兴趣"));
		// My praise brings the count from 1 to 2.
		assertEquals("2", text(d.getWindow().getDecorView(), R.id.tv_praise));
		// A long press on the content offers copying, which puts the invitation text on the
		// clipboard.
		d.findViewById(R.id.tv_content).performLongClick();
		tap("复制内容");
		assertEquals("周末去漂流", String.valueOf(((ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE)).getText()));
		// The head of my own reply opens MyInfoActivity with my user id.
		replies.getChildAt(1).findViewById(R.id.img_head).performClick();
		Intent profile = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(MyInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.str("id"), profile.getStringExtra("user_id"));
		// Going back sets the detail's result. Answering the list with it updates the row to 2
		// replies and 2 praises.
		d.onBackPressed();
		answer(a, started[0], d);
		View row = row(list(a, R.id.invitation_list_view), 0);
		assertEquals("2 2", text(row, R.id.tv_comments) + " " + text(row, R.id.tv_praise));
	}

	@Test
	public void anInvitationTheServerDoesNotKnowStillClosesOnBack() {
		// No invitation has id 999, yet the screen still closes on back.
		InvitationDetailActivity d = Robolectric.buildActivity(InvitationDetailActivity.class, new Intent().putExtra("id", "999")).setup().get();
		Session.idle();
		d.onBackPressed();
		assertTrue(d.isFinishing());
	}

	@Test
	public void onlyAuthorsMayDeleteRepliesAndTheAuthorDeletesTheInvitation() {
		herInvitationWithAReply();
		Session.loginAs("13800000075");
		IntentForResult[] started = new IntentForResult[1];
		InvitationDetailActivity d = openFirst(Robolectric.buildActivity(InvitationListActivity.class).setup().get(), started);
		((ViewGroup) d.findViewById(R.id.layout_reply)).getChildAt(0).performLongClick();
		assertEquals(null, ShadowDialog.getLatestDialog());
		// The session is cleared but the store is not, so her invitation is still there for the
		// second half of the test.
		Session.reset();

		Rec me = Session.loginAs("13800000076");
		Rec inv = invite(me, 6, "吃火锅");
		Server.get().store.add("invitereply", Rec.of("itemId", inv.get("id"), "accountId", user("小明").get("id"), "content", "好"));
		InvitationListActivity a = Robolectric.buildActivity(InvitationListActivity.class).setup().get();
		d = openFirst(a, started);
		ViewGroup replies = (ViewGroup) d.findViewById(R.id.layout_reply);
		// As the invitation's author, this user can delete someone else's reply.
		replies.getChildAt(0).performLongClick();
		tap("删除");
		await(() -> replies.getChildCount() == 0);
		assertEquals(0, Server.get().store.count("invitereply", "itemId", inv.get("id")));
		// The author's delete button asks for confirmation. Confirming removes the invitation,
		// closes the detail, and leaves her invitation on top of the list.
		d.findViewById(R.id.layout_btn_report).performClick();
		tap("确定");
		await(d::isFinishing);
		answer(a, started[0], d);
		assertEquals("周末去漂流", text(row(list(a, R.id.invitation_list_view), 0), R.id.tv_content));
		assertEquals(0, Server.get().store.count("invite", "accountId", me.get("id")));
	}

	public static Rec notice(Rec to, String box, Rec from, String type, String kind, Rec post) {
		// Only reply notices carry content (我也去). Every notice starts with isvalid 1.
		return Server.get().store.add("notice", Rec.of("accountId", to.get("id"), "box", box, "fromId", from.get("id"),
				"type", type, "content", type.equals("reply") ? "我也去" : "", "kind", kind, "itemId", post.get("id"), "isvalid", 1));
	}

	/** Opens the conversation named name in the conversation list (EMMainActivity): it starts screen. */
	public static <T extends Activity> T conversation(String name, Class<T> screen) {
		// Builds the conversation list and clicks each row whose name starts with name. It then
		// checks that the next started activity is the expected screen and builds that screen.
		EMMainActivity m = Robolectric.buildActivity(EMMainActivity.class).setup().get();
		ListView lv = (ListView) m.findViewById(R.id.list_conversations);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name")).startsWith(name)) lv.performItemClick(null, i, i);
		Intent started = shadowOf(m).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void repliesAndPraisesOnMyInvitationsOpenFromTheConversationList() {
		// The first login creates my user record. Logging in again after the notices are seeded
		// lets the message proxy count them: two, because the 老王 notice is stored with isvalid 0.
		Rec me = Session.loginAs("13800000077");
		Session.reset();
		Rec inv = invite(me, 2, "周末去漂流");
		notice(me, "Invite", user("小明"), "reply", "invite", inv);
		notice(me, "Invite", user("老王"), "praise", "invite", inv).set("isvalid", 0);
		notice(me, "Invite", user("小红"), "praise", "invite", inv);
		Session.loginAs("13800000077");
		await(() -> InvitationMessageProxy.getInstance().getCount() == 2);
		InvitationMessageActivity a = conversation("附近邀约", InvitationMessageActivity.class);
		ListView lv = list(a, R.id.zurenquan_message_list_view);
		await(() -> rows(lv) == 2);
		assertEquals("我也去", text(row(lv, 1), R.id.tv_content));
		// Opening the messages marks every valid notice as read.
		assertEquals(0, Server.get().store.count("notice", "isvalid", 1));
		// The next page adds the notice that was already invalid, so 老王 appears as the third row.
		a.more();
		await(() -> rows(lv) == 3);
		assertEquals("老王", text(row(lv, 2), R.id.tv_name));
		lv.performItemClick(null, 3, 0);
		// Tapping a message opens the invitation's detail, built here from the recorded intent.
		InvitationDetailActivity d = Robolectric.buildActivity(InvitationDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		await(() -> d.findViewById(R.id.sv_invitation_detail).getVisibility() == View.VISIBLE);
		assertEquals("周末去漂流", text(d.getWindow().getDecorView(), R.id.tv_content));
		d.onBackPressed();
		assertTrue(d.isFinishing());
	}
}
