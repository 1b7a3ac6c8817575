package com.sun.tuituizu.activity;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.tuituizuren.FocusListTest.pullUp;
import static com.sun.tuituizu.tab.MyTabTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.sun.tuituizu.tab.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.Rec;
import server.Server;

/** Searching users (HomeSearchActivity) from the home tab: grouped results, the "more" row, paging, a result's card. */
@RunWith(AppTestRunner.class)
public class HomeSearchTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the ListView that carries the adapter.
		return ((PullToRefreshListView) a.findViewById(R.id.search_list_view)).getRefreshableView();
	}

	/** The rows as shown: [group title], the "more" text, or the name and its matched field. */
	private static List<String> rows(Activity a) {
		List<String> rows = new ArrayList<>();
		ListAdapter ad = list(a).getAdapter();
		// Starts at 1 and stops before the last item, which skips the list's header row and last
		// row. With no adapter yet, the result is an empty list.
		for (int i = 1; ad != null && i < ad.getCount() - 1; i++) {
			View v = ad.getView(i, null, list(a));
			// A row is a group title, a "more" link or a user. Titles are wrapped in brackets so
			// they can't be mistaken for nicknames.
			if (v.findViewById(R.id.layout_title).getVisibility() == View.VISIBLE) rows.add("[" + ((TextView) v.findViewById(R.id.tv_title)).getText() + "]");
			else if (v.findViewById(R.id.layout_more).getVisibility() == View.VISIBLE) rows.add(((TextView) v.findViewById(R.id.tv_searchmore)).getText().toString());
			else rows.add(((TextView) v.findViewById(R.id.tv_nickname)).getText() + (v.findViewById(R.id.tv_desc).getVisibility() == View.VISIBLE
					? " " + ((TextView) v.findViewById(R.id.tv_desc)).getText() : ""));
		}
		return rows;
	}

	@Test
	public void findsUsersGroupedByFieldWithMoreRowsAndOpensACard() {
		// Eleven users match by nickname, "海88号0" through "海88号10". That is more than the first
		// screen shows, so the group gets a "more" row.
		for (int i = 0; i < 11; i++) Server.get().store.add("user", Rec.of("nickname", "海88号" + i, "username", "s" + i));
		Server.get().store.add("user", Rec.of("nickname", "小林", "username", "p", "phone", "13888000000"));
		Server.get().store.add("user", Rec.of("nickname", "老王", "username", "q", "qq", "881234"));
		MainTabActivity frame = Session.start();
		Session.tab(frame, 0).findViewById(R.id.layout_search).performClick();
		Activity a = Robolectric.buildActivity(HomeSearchActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		EditText box = (EditText) a.findViewById(R.id.edt_search);
		box.setText("88");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Nine rows: three group titles, three nickname matches plus the more row, and one match
		// each for phone and QQ.
		await(() -> rows(a).size() == 9);
		assertEquals("[[用户昵称], 海88号0, 海88号1, 海88号2, 查看更多用户, [手机], 小林 手机：13888000000, [QQ], 老王 QQ：881234]", rows(a).toString());

		Session.idle();
		// ListView position 5 is the "more" row: the header is at 0, then the title and three
		// names, and the more row comes fifth.
		shadowOf(list(a)).performItemClick(5);
		assertTrue(a.isFinishing());
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The "more" row closes this screen and starts a new one with type 1 and the same term.
		assertEquals("1 88", more.getIntExtra("type", 0) + " " + more.getStringExtra("term"));
		Activity b = Robolectric.buildActivity(HomeSearchActivity.class, more).setup().get();
		// The first page holds ten matches; pulling up fetches the eleventh.
		await(() -> rows(b).size() == 10);
		pullUp(b.findViewById(R.id.search_list_view));
		await(() -> rows(b).size() == 11);
		assertEquals("海88号10", rows(b).get(10));

		// Clearing the started activities leaves only the one the tap starts to be checked.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Position 1 is the first result after the header.
		shadowOf(list(b)).performItemClick(1);
		await(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals("JiebanXiehouDetailActivity", name(shadowOf(b).getNextStartedActivity()));
	}
}
