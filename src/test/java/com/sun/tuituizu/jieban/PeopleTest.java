/*
 * Drives the partner screens under Robolectric against the in-process server store. Each test
 * seeds users, posts, follows or view records through the Partners helpers and opens a screen,
 * either from a main tab, directly, or from the intent another screen started. It then waits with
 * await for the asynchronous load and checks rendered texts, started intents, dialogs, chat
 * messages and store rows. Filters on the find screen stay set until "不限" is chosen, so each
 * expectation there depends on the choices made before it.
 */
package com.sun.tuituizu.jieban;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.jieban.Partners.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.dongtai.MyDongtaiListActivity;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.redbag.RedBagSendActivity;
import com.sun.tuituizu.redbag.SendGiftActivity;
import com.sun.tuituizu.register.RegisterPhotoActivity;
import com.sun.tuituizu.tab.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import server.Rec;

/** Finding people, nearby people, encounters and the profile pages. */
@RunWith(AppTestRunner.class)
public class PeopleTest {
	/**
	 * Runs after every test, pass or fail, so the records and login that one test made through
	 * Session are reset before the next.
	 */
	@After
	public void tearDown() {
		Session.reset();
	}

	/**
	 * Goes back the given number of years plus one day, so that birthday was yesterday; for
	 * born(25), both a full-years count and a plain difference of years give 25.
	 */
	private static String born(int years) {
		return LocalDate.now().minusYears(years).minusDays(1).toString();
	}

	/**
	 * Opens the filter header and taps the choice in the latest popup window; assertTrue fails the
	 * test when no view there has exactly that text.
	 */
	private static void filter(Activity a, int id, String choice) {
		a.findViewById(id).performClick();
		assertTrue(tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), choice));
	}

	/** Runs the view's slide to its end. */
	private static void slide(Activity a, int id) {
		// The first call at time 0 starts the animation; the second call, at a time far past any
		// duration, ends it. Session.idle then runs whatever the end posted.
		Transformation t = new Transformation();
		a.findViewById(id).getAnimation().getTransformation(0, t);
		a.findViewById(id).getAnimation().getTransformation(Long.MAX_VALUE / 2, t);
		Session.idle();
	}

	/**
	 * Joins the tv_name of each shown row with single spaces; an empty list gives "".
	 */
	private static String names(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(lv); i++) s.append(' ').append(text(row(lv, i), R.id.tv_name));
		return s.toString().trim();
	}

	@Test
	public void findsPeopleByThemeSexAgeAndPlace() {
		Rec hong = user("小红", "女", "birthday", born(25), "address", "北京朝阳");
		user("小兰", "女", "birthday", born(16), "address", "北京海淀");
		Rec ming = user("小明", "男", "birthday", born(30), "address", "上海");
		post(hong, "北京", "草原", "周末拼车去草原");
		post(ming, "上海", "黄山", "摄影之旅");
		MainTabActivity frame = Session.start();
		Session.tab(frame, 4).findViewById(R.id.layout_find).performClick();
		JiebanFindTuituizuRenActivity a = next(JiebanFindTuituizuRenActivity.class);
		ListView lv = list(a, R.id.my_list_view);
		await(() -> rows(lv) == 3);
		// The expected order is the reverse of the order in which the users were created.
		assertEquals("小明 小兰 小红", names(lv));
		// The female filter keeps 小红 and 小兰, so the count drops from 3 to 2.
		filter(a, R.id.layout_filter_2, "女");
		await(() -> rows(lv) == 2);
		// The age filter is applied on top of the sex filter: of the two women, only 小兰, aged 16,
		// is under 18.
		filter(a, R.id.layout_filter_3, "18岁以下");
		await(() -> "小兰".equals(names(lv)));
		// 小红, born 25 years ago, falls in the 23-26 range.
		filter(a, R.id.layout_filter_3, "23-26岁");
		await(() -> "小红".equals(names(lv)));
		filter(a, R.id.layout_filter_3, "不限");
		await(() -> rows(lv) == 2);
		// With age reset and sex still female, the theme filter matches only 小红, whose post
		// content contains that word.
		filter(a, R.id.layout_filter_1, "拼车");
		await(() -> "小红".equals(names(lv)));
		filter(a, R.id.layout_filter_1, "不限");
		await(() -> rows(lv) == 2);
		filter(a, R.id.layout_filter_2, "不限");
		await(() -> rows(lv) == 3);
		// The place filter opens a sliding panel, and its animation must finish before the search
		// box is used.
		a.findViewById(R.id.layout_filter_4).performClick();
		slide(a, R.id.layout_find_6);
		((EditText) a.findViewById(R.id.edt_search)).setText("北京");
		a.findViewById(R.id.btn_search).performClick();
		// Searching slides the panel back, and that slide is run to its end as well.
		slide(a, R.id.layout_find_6);
		// 小明 lives in 上海 and drops out; both remaining addresses contain the searched place.
		await(() -> "小兰 小红".equals(names(lv)));
		assertEquals("北京", texts(a, R.id.tv_filter_4));
	}

	/**
	 * Stores a last known GPS location in the shadow LocationManager, stamped with the current
	 * time.
	 */
	private static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void nearbyListsPeopleNearestFirstFromTheFix() {
		// The location permission is granted before the screen opens, so the app may read the fix
		// set below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		user("远方", "男", "lat", 31.23, "lng", 121.47);
		user("小红", "女", "lat", 39.91, "lng", 116.41, "high", "165", "degree", "本科");
		Rec me = Session.loginAs("13800000066");
		UserInfo.isLocation = false;
		// 小红 is 0.01° north and 0.01° east of this fix. That is about 1.11 km of latitude and 0.85
		// km of longitude at 39.9°, giving √(1.23+0.73) ≈ 1.40 km, so she comes before 远方 in 上海.
		fix(39.90, 116.40);
		MainTabActivity frame = Session.start();
		Session.tab(frame, 12).findViewById(R.id.tv_nearby).performClick();
		// The nearby screen is hosted inside the tab, so it is taken from the tab's
		// LocalActivityManager instead of from a started intent.
		Activity a = frame.getLocalActivityManager().getCurrentActivity();
		ListView lv = list(a, R.id.nearby_list_view);
		await(() -> rows(lv) == 2);
		assertEquals("小红 1.40公里 165cm 本科", texts(row(lv, 0), R.id.tv_name, R.id.tv_distance, R.id.tv_high, R.id.tv_degree));
		assertEquals("远方", text(row(lv, 1), R.id.tv_name));
		// The fix latitude 39.90 is written to the user's own record and reads back as "39.9".
		assertEquals("39.9", me.str("lat"));
	}

	@Test
	public void nearbyWithoutAFixShowsTheGpsErrorAndAsksNothing() {
		// No permission is granted and no fix is set here.
		Session.loginAs("13800000067");
		UserInfo.isLocation = false;
		JiebanNearbyListActivity a = Robolectric.buildActivity(JiebanNearbyListActivity.class).setup().get();
		Session.idle();
		View error = find(a.getWindow().getDecorView(), "定位失败，请开启GPS或网络定位后重试");
		// The error text is looked up by its content, and the visibility checked is that of its
		// parent container.
		assertEquals(View.VISIBLE, ((View) error.getParent()).getVisibility());
		assertEquals(0, rows(list(a, R.id.nearby_list_view)));
	}

	/**
	 * The conversation is keyed by the user's password field, which the user helper sets as the
	 * chat id. The result is null when nothing has been sent.
	 */
	private static String chat(Rec u) {
		EMMessage m = EMChatManager.getInstance().getConversation(u.str("password")).getLastMessage();
		return m == null ? null : m.getBody().getMessage();
	}

	/** A fling of the card stack to the next card. */
	private static void swipe(View pile) {
		// Sends four events 10 ms apart at y = 100, with x going 300, 200, 100, 0: a 300 px
		// leftward drag in 30 ms that ends in ACTION_UP.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++)
			pile.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, 300 - 100 * i, 100, 0));
		Session.idle();
	}

	@Test
	public void encountersShowCardsToFollowGreetGiftRedBagAndChat() {
		Rec hong = user("小红", "女", "birthday", born(24), "high", "165", "degree", "本科", "address", "北京");
		Rec ming = user("小明", "男", "address", "上海");
		Rec me = Session.loginAs("13800000068");
		// 小红 already follows the viewer, so following her back later makes the follow mutual.
		db().add("follow", Rec.of("ownerId", hong.get("id"), "friendId", me.get("id")));
		MainTabActivity frame = Session.start();
		Session.tab(frame, 4).findViewById(R.id.layout_xiehou).performClick();
		JiebanXiehouActivity a = next(JiebanXiehouActivity.class);
		// The first card is 小明, the user created last.
		await(() -> "小明".equals(texts(a, R.id.tv_nickname)));
		a.findViewById(R.id.layout_focus).performClick();
		await(() -> "已关注".equals(texts(a, R.id.tv_focused)));
		assertEquals("关注成功", toast());
		a.findViewById(R.id.layout_say_hello).performClick();
		// The chosen greeting is sent as a chat message to 小明's chat id.
		tap("你好，很高兴认识你！");
		assertEquals("你好，很高兴认识你！", chat(ming));
		a.findViewById(R.id.layout_send_msg).performClick();
		Intent chat = started(ChatActivity.class);
		// The chat screen gets 小明's record id as recieveId and his chat id (the password field) as
		// userId.
		assertEquals(ming.str("id") + " " + ming.str("password"), chat.getStringExtra("recieveId") + " " + chat.getStringExtra("userId"));

		swipe(a.findViewById(R.id.pileLayout));
		// Age 24 comes from born(24). The follow label still reads "加关注" because the viewer does
		// not follow her yet.
		assertEquals("小红 165cm 本科 24 北京 加关注", texts(a, R.id.tv_nickname, R.id.tv_high, R.id.tv_degree, R.id.tv_age, R.id.tv_address, R.id.tv_focused));
		a.findViewById(R.id.layout_send_gift).performClick();
		// The gift choice opens as a dialog, not as a new screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SendGiftActivity);
		a.findViewById(R.id.layout_send_redbag).performClick();
		Intent bag = started(RedBagSendActivity.class);
		assertEquals(hong.str("id") + " info", bag.getStringExtra("recieveId") + " " + bag.getStringExtra("type"));
		// This follow completes the pair started at the setup step, so the congratulation dialog
		// appears.
		a.findViewById(R.id.layout_focus).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof JiebanCongratulationActivity);
		assertEquals("你和小红相互关注了对方", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_desc));
	}

	/** The encounter screen after the user viewed that many cards today. */
	private static JiebanXiehouActivity encounters(Rec me, int views) {
		db().remove("view");
		for (int i = 0; i < views; i++) db().add("view", Rec.of("accountId", me.get("id")));
		JiebanXiehouActivity a = Robolectric.buildActivity(JiebanXiehouActivity.class).setup().get();
		await(() -> db().count("view") > views);
		Session.idle();
		return a;
	}

	/**
	 * Returns null unless the latest dialog is the limit dialog and is still showing, so one
	 * closed earlier counts as none.
	 */
	private static JiebanXiehouDialogActivity limitDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof JiebanXiehouDialogActivity && d.isShowing() ? (JiebanXiehouDialogActivity) d : null;
	}

	@Test
	public void theTenthViewWithoutARealPhotoOpensTheLimitDialogOrTheReviewNotice() {
		user("小红", "女");
		Rec me = Session.loginAs("13800000069");
		// With no earlier views, opening the screen shows no dialog.
		encounters(me, 0);
		assertNull(limitDialog());
		// Nine earlier views plus this opening make the tenth view, and the user has no
		// personPic1, so the limit dialog asks for a real photo.
		JiebanXiehouActivity a = encounters(me, 9);
		JiebanXiehouDialogActivity d = limitDialog();
		assertTrue(texts(d.getWindow().getDecorView(), R.id.textView1).startsWith("由于没有使用可以看清脸的真实照片作为头像"));
		d.findViewById(R.id.btnUpdate).performClick();
		// The update button starts photo registration with type "change_xiehou".
		assertEquals("change_xiehou", started(RegisterPhotoActivity.class).getStringExtra("type"));
		d.findViewById(R.id.btnClose).performClick();
		// Closing the dialog also finishes the encounter screen.
		assertTrue(a.isFinishing());

		// With islimited set to 2, the same dialog shows the under-review notice and hides the
		// update button.
		me.put("islimited", 2);
		encounters(me, 12);
		d = limitDialog();
		assertEquals("亲，您上传的头像正在审核中，请您耐心等待~", texts(d.getWindow().getDecorView(), R.id.textView1));
		assertEquals(View.GONE, d.findViewById(R.id.btnUpdate).getVisibility());
		d.findViewById(R.id.btnClose).performClick();

		me.remove("islimited");
		// Once personPic1 is set and islimited is removed, even twenty earlier views open no
		// dialog.
		me.put("personPic1", "http://127.0.0.1/real.jpg");
		encounters(me, 20);
		assertNull(limitDialog());
	}

	/**
	 * Builds a user with a full profile, one album photo and one post carrying one picture; both
	 * profile tests rely on these counts.
	 */
	private static Rec her() {
		Rec hong = user("小红", "女", "birthday", born(24), "high", "165", "weight", "50", "degree", "本科", "professional", "设计/创意",
				"place", "三里屯", "qianming", "在路上");
		db().add("photo", Rec.of("accountId", hong.get("id"), "photoSrc", "http://127.0.0.1/a1.jpg"));
		post(hong, "北京", "大理", "去大理", "pics", List.of("http://127.0.0.1/j1.jpg"));
		return hong;
	}

	@Test
	public void encounterProfileShowsHerAndFollowsGreetsSendsARedBagAndOpensChatAndPosts() throws Exception {
		Rec hong = her(), me = Session.loginAs("13800000070");
		// She follows the viewer first, so the follow at the next step becomes mutual and opens
		// the congratulation dialog.
		db().add("follow", Rec.of("ownerId", hong.get("id"), "friendId", me.get("id")));
		JiebanXiehouDetailActivity a = Robolectric.buildActivity(JiebanXiehouDetailActivity.class,
				new Intent().putExtra("info", card(me, hong))).setup().get();
		assertEquals("小红 24 165cm 50kg 本科 设计/创意 我在 三里屯", texts(a, R.id.tv_name, R.id.tv_age, R.id.tv_high, R.id.tv_weight,
				R.id.tv_expectdegree, R.id.tv_professional, R.id.tv_location));
		// The pager holds one page, from the single album record.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_photos)).getAdapter().getCount());
		assertEquals(View.VISIBLE + " " + View.INVISIBLE, a.findViewById(R.id.img_xiehou1).getVisibility() + " " + a.findViewById(R.id.img_xiehou2).getVisibility());
		a.findViewById(R.id.layout_focus).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof JiebanCongratulationActivity);
		assertEquals("已关注", texts(a, R.id.tv_focused));
		a.findViewById(R.id.layout_say_hello).performClick();
		tap("你好，有兴趣去一起旅游吗？");
		assertEquals("你好，有兴趣去一起旅游吗？", chat(hong));
		a.findViewById(R.id.layout_send_gift).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SendGiftActivity);
		a.findViewById(R.id.layout_send_redbag).performClick();
		assertEquals(hong.str("personPic"), started(RedBagSendActivity.class).getStringExtra("personPic"));
		// Replays the red bag screen's result; its words are then sent to her as a chat message.
		a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("words", "恭喜发财").putExtra("redbagId", "7"));
		assertEquals("恭喜发财", chat(hong));
		a.findViewById(R.id.layout_send_msg).performClick();
		// userId is her chat id, the password field.
		assertEquals(hong.str("password"), started(ChatActivity.class).getStringExtra("userId"));
		a.findViewById(R.id.layout_dongtai_detail).performClick();
		// Her posts open with aid set to her record id.
		assertEquals(hong.str("id"), started(MyDongtaiListActivity.class).getStringExtra("aid"));
	}

	@Test
	public void personInfoShowsSignatureAlbumAndLatestPostAndFollows() throws Exception {
		Rec hong = her(), me = Session.loginAs("13800000071");
		PersonInfo a = Robolectric.buildActivity(PersonInfo.class, new Intent().putExtra("info", card(me, hong))).setup().get();
		// The title, signature (qianming) and latest post content come from her().
		assertEquals("小红 在路上 去大理", texts(a, R.id.txt_title, R.id.txt_sign, R.id.txt_my_dongtai));
		assertEquals(1, ((GridView) a.findViewById(R.id.grv_imgs)).getAdapter().getCount());
		assertEquals(1, ((GridView) a.findViewById(R.id.grv_dongtai)).getAdapter().getCount());
		// ll_nodongtai is hidden because she has a post; ll_noworld is shown and ll_recommend is
		// hidden.
		assertEquals(View.GONE + " " + View.VISIBLE + " " + View.GONE, a.findViewById(R.id.ll_nodongtai).getVisibility() + " "
				+ a.findViewById(R.id.ll_noworld).getVisibility() + " " + a.findViewById(R.id.ll_recommend).getVisibility());
		a.findViewById(R.id.layout_focus).performClick();
		await(() -> "已关注".equals(texts(a, R.id.tv_focused)));
		// Exactly one follow row from the viewer to her exists, so the click stored no duplicate.
		assertEquals(1, db().count("follow", "ownerId", me.get("id"), "friendId", hong.get("id")));
		a.findViewById(R.id.layout_send_msg).performClick();
		assertEquals(hong.str("id"), started(ChatActivity.class).getStringExtra("recieveId"));
		// After logging out of chat, saying hello only shows the not-logged-in toast.
		EMChatManager.getInstance().logout(null);
		a.findViewById(R.id.layout_say_hello).performClick();
		assertEquals("未登录聊天服务器", toast());
	}

	/**
	 * Waits until some screen has been started, then takes the next detail-screen intent and
	 * returns the nickname on its card.
	 */
	private static String profileOpened() {
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return ((XiehouInfo) started(JiebanXiehouDetailActivity.class).getSerializableExtra("info")).getNickname();
	}

	/** Needs the server's account/detail/item (the launcher's part of the server). */
	@Test
	public void profilesOpenFromAPostsAuthorAReplyAndACard() {
		Rec hong = her();
		Session.loginAs("13800000072");
		// Adds her reply to her own post, the first psm record, so the post detail has one reply
		// row whose head can be tapped.
		db().add("reply", Rec.of("itemId", db().first("psm").get("id"), "accountId", hong.get("id"), "content", "欢迎"));
		JiebanListActivity list = Robolectric.buildActivity(JiebanListActivity.class).setup().get();
		ListView lv = list(list, R.id.jieban_list_view);
		await(() -> rows(lv) == 1);
		// The author block of the list row opens her profile.
		row(lv, 0).findViewById(R.id.layout_userinfo).performClick();
		assertEquals("小红", profileOpened());
		row(lv, 0).findViewById(R.id.layout_detail).performClick();
		// The detail screen starts asynchronously, so the test waits for a started intent before
		// building it.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		JiebanDetailActivity d = next(JiebanDetailActivity.class);
		((LinearLayout) d.findViewById(R.id.layout_reply)).getChildAt(0).findViewById(R.id.img_head).performClick();
		assertEquals("小红", profileOpened());
		// The encounter stack shows her card; no other user was created in this test.
		JiebanXiehouActivity x = Robolectric.buildActivity(JiebanXiehouActivity.class).setup().get();
		await(() -> "小红".equals(texts(x, R.id.tv_nickname)));
		long t = SystemClock.uptimeMillis();
		View pile = x.findViewById(R.id.pileLayout);
		// A down and an up at the same point 50 ms apart, with no move between, make a tap rather
		// than a swipe, and that opens the card's profile.
		pile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals("小红", profileOpened());
	}
}
