/*
 * A Robolectric test of the flash-sale list, whose rows count down to each sale's start or end.
 * sale seeds a scenery record whose three times are offsets from the current wall-clock time, row
 * finds a sale's row by title, and shown joins the fields that the countdown fills in. The test
 * replaces the seeded sales with four cases (starting soon, running, ended and not yet announced),
 * checks each row's state, checks that the running row's seconds tick, and opens it.
 */
package com.sun.tuituizu.ticket;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.ticket.TicketShopTest.count;
import static com.sun.tuituizu.ticket.TicketShopTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.exchange.ScenicDetailActivity;
import com.sun.tuituizu.model.SceneryInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import server.Rec;
import server.Server;

/** The flash sales (TicketMiaoShaActivity): live countdowns to each sale's start or end. */
@RunWith(AppTestRunner.class)
public class TicketMiaoShaTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	static void sale(String title, long announced, long start, long end) {
		// The offsets are in milliseconds from now: announced sets spikeTime, start sets
		// spikeStartTime and end sets spikeEndTime; a negative offset lies in the past.
		long now = System.currentTimeMillis();
		Server.get().store.add("scenery", Rec.of("title", title, "type", "秒杀", "place", "", "logourl", "",
				"spikeTime", now + announced, "spikeStartTime", now + start, "spikeEndTime", now + end));
	}

	/** The row that shows the sale of that title: the list's own when on screen. */
	static View row(ListView lv, String title) {
		// Index 0 and the last index are skipped, matching a header at the start and a footer at
		// the end of the adapter.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			// A visible position maps to child index position minus the first visible position.
			View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
			// An off-screen row is built fresh from the adapter; that view is not attached to the
			// list, so its countdown does not update afterwards.
			if (v == null) v = lv.getAdapter().getView(i, null, lv);
			if (text(v, R.id.tv_name).equals(title)) return v;
		}
		return null;
	}

	static String shown(View row) {
		return text(row, R.id.tv_name) + " " + text(row, R.id.tv_type) + text(row, R.id.tv_hour) + ":"
				+ text(row, R.id.tv_mintue) + " " + text(row, R.id.btn_go);
	}

	@Test
	public void countsDownToEachSalesStartOrEndAndOpensOne() throws Exception {
		// Removing the seeded flash sales leaves only the four created below.
		Server.get().store.remove("scenery", "type", "秒杀");
		long m = 60_000;
		// The sale starts in 125 minutes and 30 seconds, which shows as 02:05 because the display
		// shows hours and minutes and drops the seconds.
		sale("将开始", -m, 125 * m + 30_000, 200 * m);
		// The sale ends in 30 minutes and 30 seconds, which shows as 00:30.
		sale("进行中", -90 * m, -60 * m, 30 * m + 30_000);
		sale("已结束", -90 * m, -60 * m, -m);
		// The announcement lies in the future, so the row shows no address.
		sale("未公布", 60 * m, 120 * m, 180 * m);
		TicketMiaoShaActivity a = Robolectric.buildActivity(TicketMiaoShaActivity.class).setup().get();
		await(() -> count(a, R.id.ticket_listview) == 4);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.ticket_listview)).getRefreshableView();
		View soon = row(lv, "将开始"), running = row(lv, "进行中"), ended = row(lv, "已结束"), secret = row(lv, "未公布");
		assertEquals("将开始 距开始：02:05 提醒我", shown(soon));
		assertEquals("进行中 距结束：00:30 马上抢>", shown(running));
		assertEquals("已结束 " + View.INVISIBLE, text(ended, R.id.btn_go) + " " + ended.findViewById(R.id.layout_time).getVisibility());
		assertEquals("", text(secret, R.id.tv_address));
		// The running row must be an attached child of the list, or its seconds would never
		// change.
		assertEquals(lv, running.getParent());
		String second = text(running, R.id.tv_second);
		// The real sleep advances wall-clock time and idleFor advances the looper clock, so the
		// countdown moves on whichever clock it follows.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(second, text(row(lv, "进行中"), R.id.tv_second));

		int at = lv.getPositionForView(running);
		lv.performItemClick(running, at, at);
		Intent open = next();
		assertEquals(ScenicDetailActivity.class.getName(), open.getComponent().getClassName());
		// The opened detail receives the sale's scenery and the sale type as extras.
		assertEquals("进行中 秒杀", ((SceneryInfo) open.getSerializableExtra("scenery")).getName() + " " + open.getStringExtra("type"));
	}
}
