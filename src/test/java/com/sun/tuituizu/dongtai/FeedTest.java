/*
 * Tests for the feed screen, which lists one user's partner trips (psm records of type partner)
 * and invitations. The tests praise, report and delete entries, open an entry's detail, and open
 * the gifts list. Records are seeded straight into the server store, and the PointsKit helpers log
 * in, open screens and follow the activities that were started. Which action a row offers, 举报 or
 * 删除, depends on whether the feed belongs to the logged-in user.
 */
package com.sun.tuituizu.dongtai;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.PointsKit.*;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.invitation.InvitationDetailActivity;
import com.sun.tuituizu.jieban.JiebanDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import server.Rec;
import server.Server;
import server.Store;

/** A user's feed of partner trips: praise, report, delete, the detail and the gifts. */
@RunWith(AppTestRunner.class)
public class FeedTest {
	@After
	public void tearDown() {
		// Clears the session so each test logs in on its own.
		Session.reset();
	}

	/**
	 * Stores a two-person partner trip from 郑州 to the given place, owned by owner. The content
	 * reads 一起去 followed by the place, which is what the rows show.
	 */
	private static Rec trip(Rec owner, String to) {
		return Server.get().store.add("psm", Rec.of("type", "partner", "accountId", owner.str("id"), "content", "一起去" + to,
				"startplace", "郑州", "endplace", to, "starttime", "2025-05-01", "endtime", "2025-05-03", "tripnumber", 2));
	}

	/**
	 * Waits until the feed has loaded. A single seeded trip already gets past the more-than-two
	 * threshold in the first test, so the adapter count includes entries other than the trips.
	 */
	private static ListView trips(MyDongtaiListActivity a) {
		ListView lv = list(a, R.id.dongtai_list_view);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		return lv;
	}

	@Test
	public void praisesAndReportsAnothersTripAndOpensItsDetail() {
		Store db = Server.get().store;
		Rec li = user("13900000001", "李四", 0);
		Rec me = login("13800000011", 0);
		trip(li, "洛阳");
		// Passing another user's aid with type jieban shows that user's trips, titled TA的结伴, with
		// 举报 offered on each row.
		MyDongtaiListActivity a = open(MyDongtaiListActivity.class, new Intent().putExtra("aid", li.str("id")).putExtra("type", "jieban"));
		ListView lv = trips(a);
		assertEquals("TA的结伴 一起去洛阳 举报", text(a, R.id.tv_list_title) + " " + text(row(lv, 0), R.id.tv_content)
				+ " " + text(row(lv, 0), R.id.tv_report));
		row(lv, 0).findViewById(R.id.layout_praise).performClick();
		await(() -> text(row(lv, 0), R.id.tv_praise).equals("1"));
		// A second praise by the same user is refused with a toast, and the count stays at 1.
		row(lv, 0).findViewById(R.id.layout_praise).performClick();
		await(() -> toast().equals("您已经赞过了"));
		row(lv, 0).findViewById(R.id.layout_btn_report).performClick();
		// Choosing the reason in the dialog stores one report naming the reporter, the reported
		// user and the chosen words.
		pressInDialog("冒充我");
		await(() -> db.count("report") == 1);
		assertEquals(me.str("id") + " " + li.str("id") + " 冒充我", db.first("report").str("accountId") + " "
				+ db.first("report").str("reportedId") + " " + db.first("report").str("words"));
		tapRow(lv, 0);
		next(JiebanDetailActivity.class);
	}

	@Test
	public void opensAnInvitationFromItsText() {
		Rec me = login("13800000011", 0);
		Server.get().store.add("invite", Rec.of("accountId", me.get("id"), "type", 1, "content", "周末爬山", "place", "杭州",
				"addtime", "2030-01-01 10:00", "tripnumber", "2", "sex", "0", "charge", "1", "triptype", "1", "pics", new ArrayList<>()));
		// An empty intent opens the logged-in user's own feed.
		MyDongtaiListActivity a = open(MyDongtaiListActivity.class, new Intent());
		ListView lv = trips(a);
		row(lv, 0).findViewById(R.id.tv_content).performClick();
		next(InvitationDetailActivity.class);
	}

	@Test
	public void deletesAnOwnTripAndOpensTheGifts() {
		Rec me = login("13800000011", 0);
		trip(me, "洛阳");
		trip(me, "开封");
		MyDongtaiListActivity a = open(MyDongtaiListActivity.class, new Intent());
		ListView first = list(a, R.id.dongtai_list_view);
		// The feed opens on the invitations tab. Waiting until it has either loaded or shown a
		// toast makes the switch to trips happen after that load.
		await(() -> first.getAdapter() != null || ShadowToast.shownToastCount() > 0); // the invitations tab
		click(a, R.id.tv_jieban);
		ListView lv = trips(a);
		// The trip added last is shown first. Because the trip is the user's own, the action reads
		// 删除.
		assertEquals("一起去开封 删除", text(row(lv, 0), R.id.tv_content) + " " + text(row(lv, 0), R.id.tv_report));
		row(lv, 0).findViewById(R.id.layout_btn_report).performClick();
		pressInDialog("确定");
		// Confirming the deletion removes one psm record, and the list reloads with only 洛阳 left.
		await(() -> Server.get().store.count("psm") == 1);
		await(() -> text(row(lv, 0), R.id.tv_content).equals("一起去洛阳"));
		click(a, R.id.tv_gift);
		next(GiftsListActivity.class);
	}
}
