/*
 * Robolectric tests for gifts. pick() builds the gift-picker dialog for a recipient on a bare host
 * activity and lays out its two-page pager by hand. It checks which page is the full one, taps a
 * tile and returns the words dialog that opens. Sending then takes points from the sender, posts a
 * chat message to the receiver and stores a "present" record. The sent and received lists and the
 * gift detail read that record back.
 */
package com.sun.tuituizu.redbag;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.PointsKit.*;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.dongtai.GiftsListActivity;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.CoreCommands;
import server.Rec;
import server.Server;

/** Gifts: picking one from the catalogue on a profile, its words, the sent and received lists, a gift's detail. */
@RunWith(AppTestRunner.class)
public class GiftTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** The gift picker as a profile opens it for that user; answers the words dialog of the gift tapped on the first page. */
	private static SendGiftWordsActivity pick(Rec to, int tile) throws Exception {
		// A plain activity is enough to host the dialog and act as its owner.
		Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
		// The recipient is passed as an AccountInfo built from the JSON that CoreCommands.account
		// produces for them.
		SendGiftActivity d = new SendGiftActivity(profile, profile, R.style.dialog, new AccountInfo(new JSONObject(CoreCommands.account(to))));
		d.show();
		ViewPager vp = (ViewPager) d.findViewById(R.id.vp);
		// The adapter is set only after the gift catalogue has loaded.
		await(() -> vp.getAdapter() != null);
		// The pager has no window here, so it is measured and laid out at 480×800 by hand to
		// create its page views.
		vp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		vp.layout(0, 0, 480, 800);
		assertEquals(2, vp.getAdapter().getCount());
		View page = vp.getChildAt(0), last = vp.getChildAt(1);
		// Child order need not follow page order. The page that shows gift slot 2 is the full
		// first page, and the other one is the last page.
		if (last.findViewById(R.id.layout_gift_2).getVisibility() == View.VISIBLE) {
			page = last;
			last = vp.getChildAt(0);
		}
		// The last page starts with "机票" and hides its sixth slot, so it is only partly filled.
		assertEquals("机票 " + View.INVISIBLE, text(last, R.id.textView1) + " " + last.findViewById(R.id.layout_gift_6).getVisibility());
		page.findViewById(tile).performClick();
		return (SendGiftWordsActivity) ShadowDialog.getLatestDialog();
	}

	@Test
	public void sendsAGiftThatTheReceiverFindsInTheGiftList() throws Exception {
		Rec li = user("13900000001", "李四", 0);
		// The sender starts at 100 points and is renamed so the receiver's screens can be checked
		// for the name.
		Rec me = login("13800000011", 100).set("nickname", "王五");
		SendGiftWordsActivity w = pick(li, R.id.layout_gift_1);
		((EditText) w.findViewById(R.id.edt_words)).setText("愿你旅途愉快");
		w.findViewById(R.id.btn_ok).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof SendGiftSuccessActivity);
		// Gift 1 costs 10 here: 100 − 10 = 90, in the store and in UserInfo.
		assertEquals("90 90 赠送成功", me.num("shengjifen") + " " + UserInfo.jifen + " " + toast());
		// The receiver's conversation is looked up by the value of their "password" field.
		EMMessage m = EMChatManager.getInstance().getConversation(li.str("password")).getLastMessage();
		assertEquals("您收到一个新的礼物", m.getBody().getMessage());

		// The session switches to the receiver to see the gift from their side.
		Session.reset();
		Session.loginAs("13900000001");
		GiftsListActivity l = open(GiftsListActivity.class, new Intent());
		ListView lv = list(l, R.id.gifts_list_view);
		await(() -> lv.getAdapter().getCount() > 2);
		assertEquals("王五 送出玫瑰", text(row(lv, 0), R.id.tv_name) + " " + text(row(lv, 0), R.id.tv_title));
		tapRow(lv, 0);
		GiftDetailActivity g = next(GiftDetailActivity.class);
		// The detail shows the sender's name, the words typed above, and the gift with its count.
		assertEquals("成功收到王五的礼物 愿你旅途愉快 玫瑰1个", text(g, R.id.tv_text) + " " + text(g, R.id.tv_msg) + " " + text(g, R.id.tv_coin));
	}

	@Test
	public void refusesWordsOver20CharactersOrTooFewPointsAndSendsTheDefaultWords() throws Exception {
		Rec li = user("13900000001", "李四", 0);
		// 12 points covers gift 1, which costs 10, but not gift 4, as the refusal below shows.
		Rec me = login("13800000011", 12);
		SendGiftWordsActivity w = pick(li, R.id.layout_gift_4);
		((EditText) w.findViewById(R.id.edt_words)).setText("一二三四五六七八九十一二三四五六七八九十一");
		w.findViewById(R.id.btn_ok).performClick();
		assertEquals("最多只能输入20个字哦!", toast());
		((EditText) w.findViewById(R.id.edt_words)).setText("");
		// Empty words pass the length check, and the request then fails for lack of points.
		w.findViewById(R.id.btn_ok).performClick();
		await(() -> toast().equals("积分不足"));
		assertEquals(0, Server.get().store.count("present"));
		w.dismiss();
		// Gift 1 with untouched words stores the default words, and 12 − 10 leaves 2 points.
		pick(li, R.id.layout_gift_1).findViewById(R.id.btn_ok).performClick();
		await(() -> Server.get().store.count("present") == 1);
		assertEquals("送你一朵玫瑰 2", Server.get().store.first("present").str("words") + " " + me.num("shengjifen"));
	}

	@Test
	public void listsTheSentGiftsAndShowsOneAsItsSender() {
		Rec li = user("13900000001", "李四", 0);
		Rec me = login("13800000011", 0);
		// A present is seeded directly; giftId 2 shows up in the detail as "咖啡".
		Server.get().store.add("present", Rec.of("sendId", me.get("id"), "recieveId", li.get("id"), "giftId", 2, "words", "干杯", "isvalid", 1));
		GiftsListActivity l = open(GiftsListActivity.class, new Intent());
		// tv_right switches the list to the gifts the user has sent.
		click(l, R.id.tv_right);
		ListView lv = list(l, R.id.gifts_list_view);
		await(() -> lv.getAdapter().getCount() > 2);
		assertEquals("李四", text(row(lv, 0), R.id.tv_name));
		tapRow(lv, 0);
		GiftDetailActivity g = next(GiftDetailActivity.class);
		assertEquals("成功发送给李四的礼物 咖啡1个", text(g, R.id.tv_text) + " " + text(g, R.id.tv_coin));
		// The sender sees the detail without the button that is shown on the receiving side.
		assertEquals(View.GONE, g.findViewById(R.id.btn_ok).getVisibility());
	}
}
