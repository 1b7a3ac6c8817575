/*
 * Robolectric tests of three slots of the main tab frame: the find hub (4), the forum (6) and the
 * invite screen (7). Each test seeds the server store, opens the slot through Session.tab, taps
 * views and reads the resulting starts with MyTabTest.opened or the latest toast. Screens that
 * need an account are first tapped while logged out to check that they redirect to LoginActivity,
 * then again after Session.loginAs.
 */
package com.sun.tuituizu.tab;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.tab.MyTabTest.opened;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.SinaWeiboRepost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import server.Rec;
import server.Server;

/** The find hub (slot 4), the forum (slot 6) and invite (slot 7). */
@RunWith(AppTestRunner.class)
public class TabsTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	@Test
	public void findShowsTheLatestMomentsPictureAndOpensItsRows() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 bitmap is encoded as PNG so the server can serve a real image that the find hub
		// can decode.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Server.get().store.add("file", Rec.of("path", "/moment.png", "type", "image/png", "data", png.toByteArray()));
		// The moment's picture URL is the server base URL with its "tuituizu/" segment replaced,
		// pointing at the file stored just above.
		Server.get().store.add("psm", Rec.of("type", "moment", "pics", List.of(Server.get().url().replace("tuituizu/", "moment.png"))));
		MainTabActivity frame = Session.start();
		Activity a = Session.tab(frame, 4);
		ImageView latest = (ImageView) a.findViewById(R.id.img_lastest_profile);
		// The image arrives asynchronously, so the test waits until the view holds a drawable.
		await(() -> latest.getDrawable() != null);
		List<String> screens = new ArrayList<>();
		for (int id : new int[] {R.id.layout_zurenquan, R.id.layout_news, R.id.layout_bookonline, R.id.layout_list, R.id.layout_find,
				R.id.layout_nearby, R.id.layout_xiehou}) {
			a.findViewById(id).performClick();
			screens.add(opened());
		}
		// Nearby and chance encounters open LoginActivity while logged out; after login the same
		// two rows open their own screens.
		assertEquals("[ZurenquanListActivity, AdvertisementList, BookOnLineActivity, JiebanListActivity, JiebanFindTuituizuRenActivity,"
				+ " LoginActivity, LoginActivity]", screens.toString());
		Session.loginAs("13800000071");
		a.findViewById(R.id.layout_nearby).performClick();
		assertEquals("JiebanNearbyListActivity", opened());
		a.findViewById(R.id.layout_xiehou).performClick();
		assertEquals("JiebanXiehouActivity", opened());

		// A newer moment with no pictures hides the latest-picture view.
		Server.get().store.add("psm", Rec.of("type", "moment"));
		// Switching to slot 0 and back to slot 4 makes the hub load again, so the new moment is
		// seen.
		Session.tab(frame, 0);
		a = Session.tab(frame, 4);
		View none = a.findViewById(R.id.img_lastest_profile);
		await(() -> none.getVisibility() == View.GONE);
	}

	@Test
	public void forumLoadsItsPageAndBackReturnsHome() {
		MainTabActivity frame = Session.start();
		Activity a = Session.tab(frame, 6);
		// The title and the URL last loaded into the web view are checked together as one string.
		assertEquals("社区 http://tieba.baidu.com/f?kw=%E6%8E%A8%E6%8E%A8%E6%97%8F&fr=wwwt",
				((TextView) a.findViewById(R.id.tv_title)).getText() + " " + shadowOf((WebView) a.findViewById(R.id.zhuan_web)).getLastLoadedUrl());
		a.findViewById(R.id.app_back).performClick();
		Session.idle();
		// Back switches the frame to the home activity of slot 0 instead of finishing anything.
		assertEquals("HomeNewTabActivity", frame.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
	}

	@Test
	public void inviteShowsMyCodeSharesCopiesAndTakesAnInvitersCode() {
		// The friend's account exists only to supply a second invite code; the reset leaves nobody
		// logged in.
		Rec friend = Session.loginAs("13900000072");
		Session.reset();
		Activity a = Session.tab(Session.start(), 7);
		a.findViewById(R.id.img_qq).performClick();
		assertEquals("LoginActivity", opened());
		Rec me = Session.loginAs("13800000072");
		a = Session.tab(Session.start(), 7);
		// The code shown is the logged-in user's own yqcode field.
		assertEquals(me.str("yqcode"), ((TextView) a.findViewById(R.id.tv_key)).getText().toString());
		// Storing a user id and token in the Sina Weibo platform's database makes that share path
		// see an authorised account; the token is later expected in SinaWeiboRepost.token.
		ShareSDK.getPlatform(SinaWeibo.NAME).getDb().put("userID", "w1");
		ShareSDK.getPlatform(SinaWeibo.NAME).getDb().put("token", "tk1");
		for (int id : new int[] {R.id.img_wechat_timeline, R.id.img_wechat, R.id.img_qq, R.id.img_qzone, R.id.img_tencent_weibo, R.id.img_sinaweibo}) {
			// Toasts are cleared before each tap so that a success toast from the previous channel
			// cannot satisfy the check.
			ShadowToast.reset();
			a.findViewById(id).performClick();
			Session.idle();
			Session.idle();
			assertEquals("邀请成功！", toast());
		}
		assertEquals("tk1", SinaWeiboRepost.token);
		a.findViewById(R.id.img_sms).performClick();
		// The SMS share opens an smsto: URI with no recipient.
		assertEquals("smsto:", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		a.findViewById(R.id.img_clipboard).performClick();
		String text = "亲，景区门票免费拿！填写邀请码（" + me.str("yqcode") + "）帮我赚积分哦！";
		assertEquals(text, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		// Each pair is a code to enter and the toast it must produce: the user's own code is
		// refused, an unknown code is refused, the friend's code is accepted once and refused the
		// second time.
		String[][] codes = {{me.str("yqcode"), "不能填写自己的邀请码"}, {"000000", "邀请码不存在"}, {friend.str("yqcode"), "邀请码填写成功"},
				{friend.str("yqcode"), "您已填写过邀请码"}};
		for (String[] c : codes) {
			a.findViewById(R.id.tvInputKey).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) d.findViewById(R.id.edt_key)).setText(c[0]);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> toast().equals(c[1]));
		}
		// Exactly one invite record links the friend to the user, so the repeated code added
		// nothing.
		assertEquals(1, Server.get().store.count("invite", "inviterId", friend.get("id"), "inviteeId", me.get("id")));
	}
}
