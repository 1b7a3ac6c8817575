package com.sun.tuituizu.tuituizuren;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.tab.MyTabTest.name;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.zurenquan.FocusMessageProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Rec;
import server.Server;

/** Follows (FocusListActivity): whom I follow with unfollow in manage mode; my followers, new ones first. */
@RunWith(AppTestRunner.class)
public class FocusListTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** Users 游客0 .. n-1. */
	private static List<Rec> users(int n) {
		List<Rec> l = new ArrayList<>();
		// Nickname and username carry the index, so element i is user i.
		for (int i = 0; i < n; i++) l.add(Server.get().store.add("user", Rec.of("nickname", "游客" + i, "username", "v" + i)));
		return l;
	}

	private static FocusListActivity open(int type) {
		FocusListActivity a = Robolectric.buildActivity(FocusListActivity.class, new Intent().putExtra("type", type)).setup().get();
		// A count above 2 means at least one row beyond the two extra positions.
		await(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() > 2);
		return a;
	}

	static ListView list(FocusListActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.focus_list_view)).getRefreshableView();
	}

	/** The rows as shown: the name, "+" for the new mark, "x" for a delete icon, or "more". */
	private static List<String> rows(FocusListActivity a) {
		List<String> rows = new ArrayList<>();
		ListAdapter ad = list(a).getAdapter();
		// Positions 1 to count-2 leave out header and footer; each row is inflated anew.
		for (int i = 1; i < ad.getCount() - 1; i++) {
			View v = ad.getView(i, null, list(a));
			rows.add(v.findViewById(R.id.layout_show_more).getVisibility() == View.VISIBLE ? "more"
					: ((TextView) v.findViewById(R.id.tv_name)).getText() + (v.findViewById(R.id.imgNew).getVisibility() == View.VISIBLE ? "+" : "")
					+ (v.findViewById(R.id.img_delete).getVisibility() == View.VISIBLE ? "x" : ""));
		}
		return rows;
	}

	@Test
	public void listsWhomIFollowAndUnfollowsInManageMode() {
		List<Rec> u = users(2);
		Rec me = Session.loginAs("13800000061");
		// Two valid follows owned by me; the session is reset and logged in again after seeding.
		for (Rec f : u) Server.get().store.add("follow", Rec.of("ownerId", me.get("id"), "friendId", f.get("id"), "isvalid", 1));
		Session.reset();
		Session.loginAs("13800000061");
		FocusListActivity a = open(1);
		// The newer follow, user 1, is listed first.
		assertEquals("我关注的人 [" + u.get(1).str("nickname") + ", " + u.get(0).str("nickname") + "]",
				((TextView) a.findViewById(R.id.tv_list_title)).getText() + " " + rows(a));
		a.findViewById(R.id.btn_manage).performClick();
		Session.idle();
		// After idling, child 1 is the first laid-out row after the header, user 1, whose delete
		// icon now shows.
		View row = list(a).getChildAt(1);
		row.findViewById(R.id.img_delete).performClick();
		await(() -> toast().equals("已取消关注"));
		// One follow is left, the remaining row keeps its delete icon, and UserInfo.fircount reads
		// 1.
		assertEquals("[" + u.get(0).str("nickname") + "x] 1 1", rows(a) + " " + Server.get().store.count("follow") + " " + UserInfo.fircount);
	}

	@Test
	public void newFollowersComeFirstWithAMoreRowThatPagesThroughAll() {
		List<Rec> fans = users(11);
		Rec me = Session.loginAs("13800000062");
		// Eleven followers; only the last gets isvalid 1, and it is the one later shown with the
		// new mark.
		for (Rec f : fans) Server.get().store.add("follow", Rec.of("ownerId", f.get("id"), "friendId", me.get("id"), "isvalid", f == fans.get(10) ? 1 : 0));
		Session.reset();
		Session.loginAs("13800000062");
		await(() -> FocusMessageProxy.getInstance().getCount() == 1);
		FocusListActivity a = open(2);
		// Only the new follower shows at first, followed by a more row.
		assertEquals("[" + fans.get(10).str("nickname") + "+, more]", rows(a).toString());
		Session.idle();
		// Position 2 is the more row; the click loads a page of 10 rows.
		shadowOf(list(a)).performItemClick(2);
		await(() -> rows(a).size() == 10);
		// The pull loads the next page, so 11 rows show with fan 0 last, and the proxy count falls
		// to 0.
		pullUp(a.findViewById(R.id.focus_list_view));
		await(() -> rows(a).size() == 11);
		assertEquals(fans.get(0).str("nickname") + " 0", rows(a).get(10) + " " + FocusMessageProxy.getInstance().getCount());

		shadowOf(list(a)).performItemClick(1);
		// Tapping the first row opens a detail screen, and the new follower stays first.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("JiebanXiehouDetailActivity", name(shadowOf(a).getNextStartedActivity()));
		assertEquals(fans.get(10).str("nickname"), rows(a).get(0));
	}

	/** Scrolls a list to its end and drags it up, as a user loads the next page. */
	public static void pullUp(View pull) {
		ListView lv = ((PullToRefreshListView) pull).getRefreshableView();
		// Scrolls to the last item and advances the clock 2 s so the smooth scroll ends.
		lv.smoothScrollToPosition(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		long t = SystemClock.uptimeMillis();
		// One gesture at one timestamp, all at x 100: down at y 400, moves to 300 and 100, up at
		// 100, a 300 px upward drag.
		for (int[] m : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
	}
}
