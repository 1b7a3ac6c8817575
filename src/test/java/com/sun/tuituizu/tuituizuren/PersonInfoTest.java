/*
 * Drives another user's profile screen with Robolectric against the in-test server. Each test
 * seeds her profile, photos and follow records, opens the screen with her id and waits for its
 * scroll view to show. It then clicks each action and checks the toasts, dialogs, server records
 * and next started screens; the session is cleared after every test.
 */
package com.sun.tuituizu.tuituizuren;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.tab.MyTabTest.name;
import static com.sun.tuituizu.tab.MyTabTest.sheet;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.Rec;
import server.Server;

/** Another user's profile (PersonInfoActivity), opened as the moments list opens it. */
@RunWith(AppTestRunner.class)
public class PersonInfoTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/**
	 * Passes the id as a string under "user_id", so a record id and a bare number such as 99 both
	 * work.
	 */
	private static PersonInfoActivity open(Object userId) {
		return Robolectric.buildActivity(PersonInfoActivity.class, new Intent().putExtra("user_id", String.valueOf(userId))).setup().get();
	}

	/**
	 * Takes the next started intent and joins its screen name and one string extra with a slash.
	 * Each call consumes one intent, so it must follow exactly one click.
	 */
	private static String opened(PersonInfoActivity a, String extra) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return name(i) + "/" + i.getStringExtra(extra);
	}

	@Test
	public void showsTheProfileAndFollowsGreetsChatsGivesAndReports() {
		// Logging in as her creates her account, and the reset leaves it on the server with nobody
		// signed in.
		Rec her = Session.loginAs("13900000051");
		Session.reset();
		// Sixty characters, six repeated ten times. The screen first shows 53 of them and shows
		// all 60 only after show more.
		String words = "我喜欢旅行，".repeat(10);
		her.set("nickname", "小雨").set("sex", "女").set("high", 165).set("address", "杭州").set("qianming", words);
		for (String pic : new String[] {"a.jpg", "b.jpg"}) Server.get().store.add("photo", Rec.of("accountId", her.get("id"), "photoSrc", Server.get().url() + pic));
		Rec me = Session.loginAs("13800000051");
		// She already follows me, with isvalid 0. Following her back is then expected to bring up
		// the congratulation dialog.
		Server.get().store.add("follow", Rec.of("ownerId", her.get("id"), "friendId", me.get("id"), "isvalid", 0));
		PersonInfoActivity a = open(her.get("id"));
		await(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		TextView xuanyan = (TextView) a.findViewById(R.id.edt_xuanyan);
		// Checks the nickname, height and city joined as in tv_desc, the 53-character shortened
		// signature, and one photo view per stored photo (two here).
		assertEquals("小雨 165厘米,杭州 53 2", ((TextView) a.findViewById(R.id.tv_name)).getText() + " "
				+ ((TextView) a.findViewById(R.id.tv_desc)).getText() + " " + xuanyan.length() + " "
				+ ((LinearLayout) a.findViewById(R.id.layout_photos)).getChildCount());
		a.findViewById(R.id.btn_show_more).performClick();
		assertEquals(words, xuanyan.getText().toString());

		a.findViewById(R.id.layout_focus).performClick();
		await(() -> toast().equals("关注成功"));
		assertEquals("已关注", ((TextView) a.findViewById(R.id.tv_focus)).getText().toString());
		assertEquals("JiebanCongratulationActivity", ShadowDialog.getLatestDialog().getClass().getSimpleName());
		a.findViewById(R.id.layout_say_hello).performClick();
		sheet(0);
		await(() -> toast().equals("发送成功！"));
		a.findViewById(R.id.layout_btn_report).performClick();
		sheet(0);
		await(() -> Server.get().store.count("report", "reportedId", her.get("id")) == 1);
		a.findViewById(R.id.layout_send_gift).performClick();
		assertEquals("SendGiftActivity", ShadowDialog.getLatestDialog().getClass().getSimpleName());
		List<String> screens = new ArrayList<>();
		int[] ids = {R.id.layout_send_msg, R.id.layout_send_redbag, R.id.layout_dongtai, R.id.layout_jieban};
		String[] extras = {"userId", "recieveId", "type", "type"};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			screens.add(opened(a, extras[i]));
		}
		// The chat screen gets her password as its user id and the red-bag screen gets her record
		// id. Both moment lists are the same screen, told apart by their type extra.
		assertEquals("[ChatActivity/" + her.str("password") + ", RedBagSendActivity/" + her.str("id")
				+ ", MyDongtaiListActivity/dongtai, MyDongtaiListActivity/jieban]", screens.toString());
	}

	@Test
	public void loggedOutActionsAreRefusedAndAnUnknownUserClosesTheScreen() {
		Rec her = Session.loginAs("13900000052");
		Session.reset();
		PersonInfoActivity a = open(her.get("id"));
		await(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.layout_focus).performClick();
		assertEquals("未登录，请先登录！", toast());
		assertEquals(0, Server.get().store.count("follow"));
		// No user has id 99, so the screen toasts and finishes instead of showing a profile.
		PersonInfoActivity none = open(99);
		await(none::isFinishing);
		assertEquals("未找到该用户信息", toast());
	}
}
