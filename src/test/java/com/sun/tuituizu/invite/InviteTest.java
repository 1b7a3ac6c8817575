/*
 * Drives the invite screens under Robolectric. The first test follows the face-to-face share
 * screen into the HTML5 share screen and checks the loaded page and labels for both sharing modes.
 * It also checks that a share button finishes that screen. The second test logs in two accounts
 * and opens the invite list from tab 3, once with no records and once after an invite row is
 * written straight into the server store. Session.reset runs after each test.
 */
package com.sun.tuituizu.invite;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.tab.MyTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Rec;
import server.Server;

/** Sharing the registration page (ShareByFaceActivity, ShareByHtml5Activity) and my invite records (InviteListActivity). */
@RunWith(AppTestRunner.class)
public class InviteTest {
	@After
	public void tearDown() {
		Session.reset();
	}


	@Test
	public void sharesTheRegistrationPageToFriendsOrMoments() {
		ShareByFaceActivity f = Robolectric.buildActivity(ShareByFaceActivity.class).setup().get();
		f.findViewById(R.id.layout_pengyou).performClick();
		// The Intent started by the click is replayed into a new ShareByHtml5Activity, so this
		// screen receives exactly the extras the face screen sent.
		ShareByHtml5Activity h = Robolectric.buildActivity(ShareByHtml5Activity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		assertEquals("http://m.companion-app.example/Account/Register 分享给好友 分享至朋友圈",
				shadowOf((WebView) h.findViewById(R.id.webView1)).getLastLoadedUrl() + " " + text(h, R.id.tvShare1) + " " + text(h, R.id.tvShare2));
		h.findViewById(R.id.btn_share2).performClick();
		// Queued main-thread work is run before checking that the click finished the screen with
		// RESULT_OK.
		Session.idle();
		assertTrue(h.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
		// Built with no Intent, the same screen shows the other pair of labels, so which labels
		// appear depends on the extras from the face screen.
		ShareByHtml5Activity q = Robolectric.buildActivity(ShareByHtml5Activity.class).setup().get();
		assertEquals("分享给QQ好友 分享至QQ空间", text(q, R.id.tvShare1) + " " + text(q, R.id.tvShare2));
		q.findViewById(R.id.btn_share1).performClick();
		Session.idle();
		assertTrue(q.isFinishing());
	}

	@Test
	public void listsThePeopleWhoEnteredMyCode() {
		Rec friend = Session.loginAs("13900000111");
		// Reset sits between the two loginAs calls so the second account becomes the active one;
		// the friend's Rec is kept only for its id and nickname.
		Session.reset();
		Rec me = Session.loginAs("13800000111");
		MyTabActivity tab = (MyTabActivity) Session.tab(Session.start(), 3);
		tab.invite_list();
		// The Intent that invite_list started is captured once, so both builds below open the list
		// the same way.
		Intent opener = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(InviteListActivity.class, opener).setup();
		// With no invite row stored yet, the first build ends with the empty-records toast.
		await(() -> toast().equals("暂无邀请记录!"));
		// The invite row links me as inviter and the friend as invitee, and a second activity is
		// built so it fetches again.
		Server.get().store.add("invite", Rec.of("inviterId", me.get("id"), "inviteeId", friend.get("id")));
		InviteListActivity a = Robolectric.buildActivity(InviteListActivity.class, opener).setup().get();
		ListView list = (ListView) a.findViewById(R.id.my_list_view);
		// The adapter appears only after the fetch returns, so the test waits for it before
		// rendering row 0.
		await(() -> list.getAdapter() != null);
		assertEquals(me.str("nickname") + " 邀请了 " + friend.str("nickname"),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
	}
}
