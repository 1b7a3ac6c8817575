/*
 * Robolectric tests of the "mine" tab in slot 3 of the main tab frame, covering the logged-out and
 * logged-in views, the unread dot and the rows and menu that open other screens. opened and name
 * turn the application's next started intent into a simple class name, so each tap is paired with
 * exactly one read. sheet and touch are public helpers for action sheets and timed presses.
 * Accounts are created by logging in and then resetting, which leaves records on the server and
 * nobody logged in.
 */
package com.sun.tuituizu.tab;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Rec;
import server.Server;

/** The mine tab (slot 3): login panel, profile summary, its rows and menu, the tour-guide row and the unread dot. */
@RunWith(AppTestRunner.class)
public class MyTabTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** The screen the app started last, by simple name ("" when none). */
	public static String opened() {
		// Each call consumes one intent from the queue, so calls must match starts one for one or
		// later reads shift.
		return name(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	public static String name(Intent i) {
		// The short class name can be package-relative, such as ".activity.LoginActivity"; the
		// regex drops everything up to the last dot and leaves "LoginActivity". A null intent
		// gives "".
		return i == null ? "" : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}


	/** Taps entry i of the action sheet on screen. */
	public static void sheet(int i) {
		((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i).performClick();
	}

	/** A finger down on v and up again after ms. */
	public static void touch(View v, long ms) {
		// Both events share the down time t; the up event's event time is t + ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Advancing the main looper by ms runs any callbacks posted with a delay up to that point,
		// such as long-press handling, before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void showsTheLoginPanelThenMyProfileWithItsRowsMenuAndUnreadDot() {
		Rec me = Session.loginAs("13800000031");
		Session.reset();
		Rec fan = Session.loginAs("13900000031");
		Session.reset();
		// A valid follow record makes the first account the second account's friend, giving the
		// first account one fan.
		Server.get().store.add("follow", Rec.of("ownerId", fan.get("id"), "friendId", me.get("id"), "isvalid", 1));
		MainTabActivity frame = Session.start();
		Activity a = Session.tab(frame, 3);
		// While logged out, the login panel shows and the profile panel is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_info).getVisibility());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("LoginActivity", opened());

		// logging in, the follower proxy finds the new fan: the tab's dot shows and the tab is rebuilt
		View dot = ((ViewGroup) frame.findViewById(R.id.tab_bottom_bar)).getChildAt(3).findViewById(R.id.tab_tip);
		assertEquals(View.GONE, dot.getVisibility());
		// The login happens while the frame is already up, so the dot must appear from the app's
		// own reaction to the login, which the test waits for.
		Session.loginAs("13800000031");
		await(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_info).getVisibility());
		// The last count is 1, matching the single follow record seeded above.
		assertEquals(me.str("nickname") + " 未绑定 0 0 1", text(a, R.id.tv_name) + " " + text(a, R.id.tv_bindStatus) + " "
				+ text(a, R.id.tv_psmcount) + " " + text(a, R.id.tv_fircount) + " " + text(a, R.id.tv_owncount));
		List<String> screens = new ArrayList<>();
		// Focus and fans both open FocusListActivity, as the expected list shows.
		for (int id : new int[] {R.id.layout_info, R.id.layout_focus, R.id.layout_fans, R.id.layout_dongtai, R.id.layout_bind, R.id.btn_setup}) {
			a.findViewById(id).performClick();
			screens.add(opened());
		}
		ListView menu = (ListView) a.findViewById(R.id.lv_my_tab1);
		// Only menu rows 0 to 4 are tapped here; row 5, the tour-guide row, is covered by the next
		// test.
		for (int row = 0; row < 5; row++) {
			shadowOf(menu).performItemClick(row);
			screens.add(opened());
		}
		assertEquals("[MyInfoActivity, FocusListActivity, FocusListActivity, MyDongtaiListActivity, BindActivity, SetupActivity,"
				+ " IntegralDetailActivity, EMMainActivity, MyDongtaiListActivity, ExchangeListActivity, ShareByFaceActivity]", screens.toString());
	}

	@Test
	public void tourGuideRowOpensTheScreenOfTheApplicationsState() {
		Rec me = Session.loginAs("13800000032");
		Activity a = Session.tab(Session.start(), 3);
		ListView menu = (ListView) a.findViewById(R.id.lv_my_tab1);
		List<String> screens = new ArrayList<>();
		// Screens started while the tab was set up are cleared so that the first read belongs to
		// the tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		for (int mark = 0; mark <= 3; mark++) {
			// Iteration 0 has no guide record; iterations 1 to 3 each hold a single record with
			// that mark, and the four cases open the four screens listed below.
			if (mark > 0) Server.get().store.add("guide", Rec.of("accountId", me.get("id"), "mark", mark));
			shadowOf(menu).performItemClick(5);
			String[] s = {""};
			// opened returns "" until a start is queued, so the string keeps growing until it
			// holds the first screen name.
			await(() -> !(s[0] = s[0] + opened()).isEmpty());
			screens.add(s[0]);
			// All guide records are removed so the next mark is the only one on the server.
			Server.get().store.remove("guide");
		}
		assertEquals("[GuideRegisterActivity, GuideRegisterResultActivity, GuideActivity, TicketListActivity]", screens.toString());
	}
}
