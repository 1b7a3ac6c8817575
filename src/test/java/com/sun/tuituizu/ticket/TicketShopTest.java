/*
 * Drives the ticket tab, slot 2 of the started app, against the in-process server: the two-column
 * grid, the order badges, the order tabs, the banner pager and search. Its static helpers are
 * shared by the other ticket tests. row and count read PullToRefreshListView adapters, which hold
 * two positions besides the rows, a header at position 0 being one of them. next takes intents
 * started anywhere in the application.
 */
package com.sun.tuituizu.ticket;

import static com.sun.tuituizu.Session.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.LoginActivity;
import com.sun.tuituizu.model.TicketInfo;
import com.sun.tuituizu.tab.ScenicListTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.Rec;
import server.Server;

/** The ticket shop (slot 2): its grid, search, banner, order badges and order tabs. */
@RunWith(AppTestRunner.class)
public class TicketShopTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Row i of a pull-to-refresh list, as its adapter makes it (the list's header row left out). */
	static View row(Activity a, int id, int i) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// getView with a null convertView inflates a fresh row, so no layout pass is needed; i + 1
		// skips the header.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/** The rows of a pull-to-refresh list, its header and footer left out. */
	static int count(Activity a, int id) {
		ListAdapter ad = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getAdapter();
		// A list without an adapter yet counts 0 instead of failing, so await loops can poll it
		// early.
		return ad == null ? 0 : ad.getCount() - 2;
	}

	private static String half(View row, int id) {
		View v = row.findViewById(id);
		// Reads one half of a grid row: "-" when hidden, as on the last row of an odd count,
		// otherwise the name and price texts tagged 102 and 103.
		return v.getVisibility() != View.VISIBLE ? "-" : ((TextView) v.findViewWithTag("102")).getText() + " "
				+ ((TextView) v.findViewWithTag("103")).getText();
	}

	static Rec order(Rec user, int mark) {
		// A bare record with only an owner and a mark, enough for the badges; it skips the booking
		// command that TicketOrderTest.order uses.
		return Server.get().store.add("sceneryOrder", Rec.of("userId", user.get("id"), "mark", mark));
	}

	@Test
	public void showsTheGridBannerBadgesAndOpensTicketsAndOrders() {
		Rec me = Session.loginAs("13800000081");
		order(me, 1);
		order(me, 1);
		order(me, 6);
		ScenicListTabActivity shop = (ScenicListTabActivity) Session.tab(Session.start(), 2);
		// Three spots fill two rows, so the right half of the second row stays hidden.
		await(() -> count(shop, R.id.scenic_list_view) == 2);
		View first = row(shop, R.id.scenic_list_view, 0), second = row(shop, R.id.scenic_list_view, 1);
		assertEquals("白云山森林公园 ￥50.00|云溪古镇 ￥130.00|青山湖风景区 ￥98.00|-", half(first, R.id.leftView) + "|"
				+ half(first, R.id.rightView) + "|" + half(second, R.id.leftView) + "|" + half(second, R.id.rightView));

		View badges = shop.findViewById(R.id.relativeLayout2);
		// Badges are found by tag: the container is tagged with a state, 101 is the badge and 102
		// its number. State 1 shows the two mark-1 orders, state 2 has none and stays invisible,
		// and state 8 shows 1, the single mark-6 order.
		await(() -> badges.findViewWithTag("1").findViewWithTag("101").getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) badges.findViewWithTag("1").findViewWithTag("102")).getText().toString());
		assertEquals(View.INVISIBLE, badges.findViewWithTag("2").findViewWithTag("101").getVisibility());
		assertEquals("1", ((TextView) badges.findViewWithTag("8").findViewWithTag("102")).getText().toString());

		second.findViewById(R.id.leftView).performClick();
		Intent detail = next();
		assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The third spot passes its TicketInfo, whose buy type is 1.
		TicketInfo t = (TicketInfo) detail.getSerializableExtra("ticket");
		assertEquals("青山湖风景区 1", t.getTitle() + " " + t.getBuyType());

		int[] marks = {0, 1, 2, 8};
		int[] tabs = {R.id.layout_tab1, R.id.layout_tab2, R.id.layout_tab3, R.id.layout_tab4};
		// The two arrays pair by index, so tab i must open the order list with marks[i]: 0, 1, 2
		// or 8.
		for (int i = 0; i < 4; i++) {
			shop.findViewById(tabs[i]).performClick();
			Intent list = next();
			assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(marks[i], list.getIntExtra("mark", -1));
		}

		ViewPager vp = shop.findViewById(R.id.vp);
		// The banner fills later; each of its two pages is instantiated and clicked.
		await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 2);
		String opened = "";
		for (int i = 0; i < 2; i++) {
			((View) vp.getAdapter().instantiateItem(vp, i)).performClick();
			Intent ad = next();
			// Simple class name and url extra per page, checked with contains so either page order
			// passes.
			opened += ad.getComponent().getClassName().replaceAll(".*\\.", "") + " " + ad.getStringExtra("url") + ";";
		}
		assertTrue(opened, opened.contains("TicketMiaoShaActivity null;"));
		assertTrue(opened, opened.contains("WebViewActivity http://www.example.com/travel;"));
	}

	@Test
	public void searchesByNameAndAsksForLoginBeforeTheOrders() {
		ScenicListTabActivity shop = (ScenicListTabActivity) Session.tab(Session.start(), 2);
		await(() -> count(shop, R.id.scenic_list_view) == 2);
		EditText search = shop.findViewById(R.id.edt_search);
		search.requestFocus();
		shadowOf(shop).setCurrentFocus(search);
		search.setText("山");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// After the search, the single match is read from the right half of the first row, and one
		// row remains.
		await(() -> half(row(shop, R.id.scenic_list_view, 0), R.id.rightView).startsWith("青山湖"));
		assertEquals(1, count(shop, R.id.scenic_list_view));
		shop.findViewById(R.id.btn_cancel).performClick();
		await(() -> count(shop, R.id.scenic_list_view) == 2);
		// With nobody logged in, an order tab opens login instead of the list.
		shop.findViewById(R.id.layout_tab2).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}
}
