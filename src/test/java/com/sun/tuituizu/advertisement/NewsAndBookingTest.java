/*
 * Tests for the news list and online booking, both opened from the launcher's find tab.
 * fromFindTab taps an entry item and returns the intent it started, which the Ui.open helper turns
 * into a running screen. The news test covers a category's rows, pull-to-refresh, switching
 * category and opening an article in a web view. The booking test checks the page URLs, which are
 * derived from the server's base URL.
 */
package com.sun.tuituizu.advertisement;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.myRecommend.Ui.list;
import static com.sun.tuituizu.myRecommend.Ui.open;
import static com.sun.tuituizu.myRecommend.Ui.row;
import static com.sun.tuituizu.myRecommend.Ui.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.BookOnLineActivity;
import com.sun.tuituizu.activity.TuituizuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.Rec;
import server.Server;

/** News by category and online booking, both from the find tab. */
@RunWith(AppTestRunner.class)
public class NewsAndBookingTest {
	@After
	public void tearDown() {
		// Clears the login and the launched screens after each test.
		Session.reset();
	}

	/** What the launcher's find tab opens on a tap of its entry item. */
	private static Intent fromFindTab(int item) {
		// Tab 4 of a freshly started launcher is the find tab. The click is recorded on the
		// application, so the next started intent is read from there.
		Session.tab(Session.start(), 4).findViewById(item).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void readsTheNewsOfACategoryTabFromTheFindTab() {
		AdvertisementList a = open(AdvertisementList.class, fromFindTab(R.id.layout_news));
		// The seeded data has two news items in the first category.
		await(() -> rows(a) == 2);
		assertEquals("山顶索道检修完成 景区公告", text(row(a, 0), R.id.textView_advertisement_item_Id) + " "
				+ text(row(a, 0), R.id.textView_advertisement_item2_Id));
		// A new item in the jqzx category only shows up after a refresh, which brings the list
		// from two rows to three.
		Server.get().store.add("news", Rec.of("classId", "jqzx", "Title", "游船恢复", "From", "景区公告", "LastEditDate", "2026-05-01", "ImageUrl", "", "content", "<p>游船恢复运营。</p>"));
		// The pull-to-refresh cycle is driven directly by passing what refreshing() returns into
		// refreshed().
		a.refreshed(a.refreshing());
		await(() -> rows(a) >= 3);
		assertEquals(3, rows(a));
		// The second category tab reloads the list with only its own single item.
		a.findViewById(R.id.tv_title_2).performClick();
		await(() -> rows(a) == 1);
		assertEquals("五一出行提示", text(row(a, 0), R.id.textView_advertisement_item_Id));
		list(a).performItemClick(row(a, 0), 1, 0);
		TuituizuActivity t = open(TuituizuActivity.class, shadowOf(a).getNextStartedActivity());
		WebView web = (WebView) t.findViewById(R.id.zhuan_web);
		// The article arrives asynchronously and is loaded with loadDataWithBaseURL, so the test
		// waits for that call before it checks the HTML.
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("请错峰出行"));
	}

	@Test
	public void booksOnlineOnThePageTheServerNames() {
		BookOnLineActivity b = open(BookOnLineActivity.class, fromFindTab(R.id.layout_bookonline));
		WebView web = (WebView) b.findViewById(R.id.zhuan_web);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The booking page is the server URL with its /tuituizu/ path swapped for /piao/book.html.
		assertEquals(Server.get().url().replace("/tuituizu/", "/piao/book.html"), shadowOf(web).getLastLoadedUrl());
		// With type 2 in the intent, the same screen loads line.html instead.
		BookOnLineActivity line = open(BookOnLineActivity.class, new Intent().putExtra("type", 2));
		WebView lineWeb = (WebView) line.findViewById(R.id.zhuan_web);
		await(() -> shadowOf(lineWeb).getLastLoadedUrl() != null);
		assertTrue(shadowOf(lineWeb).getLastLoadedUrl().endsWith("/piao/line.html"));
	}
}
