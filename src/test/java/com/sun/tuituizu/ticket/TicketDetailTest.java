/*
 * Robolectric tests of the ticket list and of a spot's detail screen with its ticket types,
 * booking and exchange. list, tap and detail are package helpers that TicketBookTest also uses:
 * list waits for the seeded spots, tap clicks a row and returns the intent it starts through
 * TicketShopTest.next, and detail builds the screen from that intent and waits for the ticket-type
 * rows. The tests cover the detail's introduction web view, its notice dialog, the booking
 * information dialog and the extras it passes on, the login redirect when logged out, a closed
 * spot's exchange, the switch to the question tab, and the list's name search.
 */
package com.sun.tuituizu.ticket;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.ticket.TicketShopTest.count;
import static com.sun.tuituizu.ticket.TicketShopTest.next;
import static com.sun.tuituizu.ticket.TicketShopTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.LoginActivity;
import com.sun.tuituizu.exchange.ScenicClosedActivity;
import com.sun.tuituizu.exchange.ScenicDetailActivity;
import com.sun.tuituizu.model.TicketInfo;
import com.sun.tuituizu.model.TicketItemInfo;
import com.sun.tuituizu.tab.MainTabActivity;
import com.sun.tuituizu.tab.QuestionTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The ticket list (TicketListActivity) and a spot's detail with its ticket types (TicketDetailActivity). */
@RunWith(AppTestRunner.class)
public class TicketDetailTest {
	@After
	public void tearDown() {
		Session.reset();
	}


	static TicketListActivity list() {
		TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class).setup().get();
		// The server seeds three spots, so a count of 3 means the first page has loaded.
		await(() -> count(list, R.id.ticket_listview) == 3);
		return list;
	}

	/** Taps row i of the list and answers what it opens. */
	static Intent tap(TicketListActivity list, int i) {
		((PullToRefreshListView) list.findViewById(R.id.ticket_listview)).getRefreshableView()
				.performItemClick(row(list, R.id.ticket_listview, i), i + 1, i + 1);
		// The click above passes i + 1 as both position and id, one past the row index, which fits
		// a list whose first adapter position is taken by a header row.
		return next();
	}

	/** The detail of the list's row i, as the list opens it. */
	static TicketDetailActivity detail(int i) {
		TicketDetailActivity d = Robolectric.buildActivity(TicketDetailActivity.class, tap(list(), i)).setup().get();
		// The ticket types load after the screen is built, so the helper waits for at least one
		// row.
		await(() -> ((LinearLayout) d.findViewById(R.id.layout_ticket_list)).getChildCount() > 0);
		return d;
	}

	@Test
	public void listsSpotsAndShowsASpotsTicketTypesWithBookingAndExchange() {
		Session.loginAs("13800000082");
		TicketListActivity list = list();
		View row = row(list, R.id.ticket_listview, 2);
		assertEquals("青山湖风景区|杭州市临安区|景区北门售票处|￥80.00|￥120.00", text(row, R.id.tv_name) + "|" + text(row, R.id.tv_address)
				+ "|" + text(row, R.id.tv_take_way) + "|" + text(row, R.id.tv_price) + "|" + text(row, R.id.tv_old_price));
		// The detail is built from this list's own tap rather than through detail(), which would
		// open a second list.
		TicketDetailActivity d = Robolectric.buildActivity(TicketDetailActivity.class, tap(list, 2)).setup().get();
		LinearLayout types = d.findViewById(R.id.layout_ticket_list);
		await(() -> types.getChildCount() == 2);
		View root = d.getWindow().getDecorView();
		assertEquals("青山湖风景区 杭州市临安区", text(root, R.id.tv_name) + " " + text(root, R.id.tv_address));
		View adult = types.getChildAt(0);
		assertEquals("成人票|青山湖风景区|￥80.00|￥120.00|含景区大门票一张", text(adult, R.id.tv_title) + "|" + text(adult, R.id.tv_name)
				+ "|" + text(adult, R.id.tv_price) + "|" + text(adult, R.id.tv_old_price) + "|" + text(adult, R.id.tv_desc));

		d.findViewById(R.id.layout_jianjie).performClick();
		WebView intro = d.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, intro.getVisibility());
		// The introduction is loaded as HTML through loadDataWithBaseURL, so the test checks the
		// loaded data rather than a URL.
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("青山湖是一座山间湖泊。"));

		adult.findViewById(R.id.tv_xuzhi).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("购票须知：当日票须在入园前预订。", text(notice.getWindow().getDecorView(), R.id.tv_message));
		// The notice is dismissed so that the next latest dialog is the booking information
		// dialog.
		notice.dismiss();

		adult.findViewById(R.id.btn_book).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		View v = info.getWindow().getDecorView();
		assertEquals("游玩当天10点前预订|开放时间 8:00-17:00|大门票|￥80.00", text(v, R.id.tv_book_time) + "|"
				+ text(v, R.id.tv_book_desc) + "|" + text(v, R.id.tv_book_content) + "|" + text(v, R.id.tv_price));
		info.findViewById(R.id.btn_ok).performClick();
		Intent book = next();
		assertEquals(TicketBookActivity.class.getName(), book.getComponent().getClassName());
		// The booking screen receives the ticket type and the spot as serialised extras; the
		// expected buy type is 2 and the scenery id is 4.
		TicketItemInfo item = (TicketItemInfo) book.getSerializableExtra("item");
		assertEquals("成人票 2 4 青山湖风景区", item.getName() + " " + item.getBuyType() + " " + item.getSceneryId() + " "
				+ ((TicketInfo) book.getSerializableExtra("ticket")).getTitle());

		adult.findViewById(R.id.btn_exchange).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exchange).performClick();
		Intent exchange = next();
		assertEquals(ScenicDetailActivity.class.getName(), exchange.getComponent().getClassName());
		ScenicDetailActivity spot = Robolectric.buildActivity(ScenicDetailActivity.class, exchange).setup().get();
		// The exchange screen loads the spot after it starts, so the test waits for the title.
		await(() -> text(spot, R.id.tv_title).equals("青山湖风景区"));
	}

	@Test
	public void bookingAsksForLoginFirst() {
		TicketDetailActivity d = detail(2);
		((LinearLayout) d.findViewById(R.id.layout_ticket_list)).getChildAt(0).findViewById(R.id.btn_book).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// When logged out, the confirmed booking starts LoginActivity, read from the detail
		// activity's own queue, and nothing reaches next().
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, next());
	}

	@Test
	public void aClosedSpotsExchangeAndHowToEarnPoints() {
		// The frame is started first because the question button switches a frame tab; the detail
		// alone could not show that switch.
		MainTabActivity frame = Session.start();
		TicketDetailActivity d = detail(1);
		View row = ((LinearLayout) d.findViewById(R.id.layout_ticket_list)).getChildAt(0);
		row.findViewById(R.id.btn_exchange).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exchange).performClick();
		// Row 1 is a closed spot, so its exchange opens ScenicClosedActivity instead of the spot's
		// detail.
		assertEquals(ScenicClosedActivity.class.getName(), next().getComponent().getClassName());
		row.findViewById(R.id.btn_exchange).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_question).performClick();
		// After idling, the question button has finished the detail and made QuestionTabActivity
		// the frame's current activity.
		Session.idle();
		assertTrue(d.isFinishing());
		assertTrue(frame.getLocalActivityManager().getCurrentActivity() instanceof QuestionTabActivity);
	}

	@Test
	public void theRetailTabAndTheSearchByName() {
		TicketListActivity list = list();
		list.findViewById(R.id.tv_left).performClick();
		TextView search = list.findViewById(R.id.edt_search);
		search.requestFocus();
		// The shadow's current focus is set to match the field that requested focus before the
		// search action is sent.
		shadowOf(list).setCurrentFocus(search);
		search.setText("古镇");
		// The IME search action triggers the name search; one spot matches, and its buy type is 1.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> count(list, R.id.ticket_listview) == 1);
		TicketInfo t = (TicketInfo) tap(list, 0).getSerializableExtra("ticket");
		assertEquals("云溪古镇 1", t.getTitle() + " " + t.getBuyType());
		// Cancelling the search brings back the full list of three spots.
		list.findViewById(R.id.btn_cancel).performClick();
		await(() -> count(list, R.id.ticket_listview) == 3);
	}
}
