/*
 * Tests for points, using bills and sign records seeded into the server store. The history screen
 * lists spending first and switches to income. The monthly sign-in screen signs today, makes up a
 * past day, refuses a repeat or a future day, and sends a guest to log in. tap turns a date into a
 * touch on the drawn CalendarView, assuming a seven-column grid of square cells.
 */
package com.sun.tuituizu.integral;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.PointsKit.*;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.LoginActivity;
import com.sun.tuituizu.activity.MonthSignedActivity;
import com.sun.tuituizu.component.CalendarView;
import com.sun.tuituizu.model.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import server.Rec;
import server.Server;

/** Points: the history of income and spending, the monthly sign-in calendar. */
@RunWith(AppTestRunner.class)
public class PointsTest {
	/**
	 * The static sign flags live in UserInfo and are set by the sign-in screen, so they are
	 * cleared here too.
	 */
	@After
	public void tearDown() {
		Session.reset();
		UserInfo.IsSign = 0;
		UserInfo.SignCount = 0;
	}

	@Test
	public void showsTheSpendingThenTheIncome() {
		Rec me = login("13800000011", 0);
		Server.get().store.add("bill", Rec.of("accountId", me.get("id"), "type", "收入", "coins", 5, "content", "分享任务"));
		Server.get().store.add("bill", Rec.of("accountId", me.get("id"), "type", "支出", "coins", 30, "content", "兑换门票"));
		IntegralListActivity a = open(IntegralListActivity.class, new Intent());
		ListView lv = list(a, R.id.my_list_view);
		await(() -> lv.getAdapter() != null);
		// The spending list is shown first, so row 0 is the 30-coin 兑换门票 bill.
		assertEquals("兑换门票 类型：支出", text(row(lv, 0), R.id.tv_content) + " " + text(row(lv, 0), R.id.tv_type));
		click(a, R.id.tv_left);
		// One income bill is seeded, yet the count is 3, so the adapter count includes entries
		// besides the bills.
		await(() -> lv.getAdapter().getCount() == 3 && text(row(lv, 0), R.id.tv_content).equals("分享任务"));
	}

	/** Taps day (of the month the calendar shows). */
	private static void tap(CalendarView c, LocalDate day) {
		// Cells are width/7 wide and assumed square. index counts cells from a Sunday-first week:
		// getValue gives Monday 1 to Sunday 7, and % 7 turns Sunday into 0. For example, a month
		// that starts on a Wednesday gives 3, so its 10th day is index 12, column 5, row 1.
		float cell = c.getWidth() / 7f;
		int index = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
		// The x coordinate is the centre of the column. The y coordinate adds 1.5 cells, which
		// puts the point in the middle of the week row below one cell-high row at the top. For
		// index 12 this gives (5.5, 2.5) cells.
		float x = cell * (index % 7 + 0.5f), y = cell * (index / 7 + 1.5f);
		// A down and an up event at the same time and place make a tap.
		long t = SystemClock.uptimeMillis();
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void signsTodayAndMakesUpADayOfLastMonth() {
		Rec me = login("13800000011", 0);
		MonthSignedActivity a = open(MonthSignedActivity.class, new Intent());
		// Opening the screen shows a dialog with the sign-in promotion text.
		TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.zh_textview3_Id);
		assertEquals("连续签到365天，赢苹果6手机一部，送十部，先到先得呦！", notice.getText().toString());
		click(a, R.id.btn_sign);
		await(() -> text(a, R.id.btn_sign).equals("已签到"));
		assertEquals("签到成功 连续登录1天", toast() + " " + text(a, R.id.tv_sign_days));
		click(a, R.id.tv_prev);
		// The first day of last month is in the past and unsigned, so selecting it turns the
		// button into 补签.
		LocalDate day = LocalDate.now().minusMonths(1).withDayOfMonth(1);
		tap((CalendarView) a.findViewById(R.id.calendar), day);
		assertEquals("补签", text(a, R.id.btn_sign));
		click(a, R.id.btn_sign);
		await(() -> toast().equals("补签成功"));
		// There are two sign records, today's and the made-up day, and only one of them is for
		// that day.
		assertEquals(2, Server.get().store.count("sign", "accountId", me.get("id")));
		assertEquals(1, Server.get().store.count("sign", "signday", day));
	}

	@Test
	public void refusesASecondSignTodayAndNeitherMakesUpASignedDayNorSignsAFutureOne() {
		Rec me = login("13800000011", 0);
		LocalDate signed = LocalDate.now().minusMonths(1).withDayOfMonth(2);
		// Today is already signed, and so is the 2nd of last month.
		Server.get().store.add("sign", Rec.of("accountId", me.get("id"), "signday", LocalDate.now().toString()));
		Server.get().store.add("sign", Rec.of("accountId", me.get("id"), "signday", signed.toString()));
		MonthSignedActivity a = open(MonthSignedActivity.class, new Intent());
		click(a, R.id.btn_sign);
		await(() -> toast().equals("今天已签到"));
		CalendarView c = (CalendarView) a.findViewById(R.id.calendar);
		click(a, R.id.tv_next);
		// The first day of next month is in the future, so the sign button is hidden.
		tap(c, LocalDate.now().plusMonths(1).withDayOfMonth(1));
		assertEquals(View.GONE, a.findViewById(R.id.btn_sign).getVisibility());
		// Two steps back go from next month to last month.
		click(a, R.id.tv_prev);
		click(a, R.id.tv_prev);
		await(() -> {
			// The tap is repeated on every poll until the button reads 已签到, so it lands once the
			// calendar shows that month.
			tap(c, signed);
			return text(a, R.id.btn_sign).equals("已签到");
		});
		assertEquals("已签到", text(a, R.id.btn_sign));
		assertFalse(a.findViewById(R.id.btn_sign).isEnabled());
	}

	@Test
	public void asksAGuestToLogIn() {
		// With nobody logged in, the button reads 登录 and opens the login screen.
		MonthSignedActivity a = open(MonthSignedActivity.class, new Intent());
		assertEquals("登录", text(a, R.id.btn_sign));
		click(a, R.id.btn_sign);
		next(LoginActivity.class);
	}
}
