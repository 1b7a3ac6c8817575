/*
 * Robolectric tests of the booking screen for one ticket type, checking the traveller and phone
 * checks, the clamped ticket count and the chosen play date. book reaches the screen the way a
 * user does, through TicketDetailTest's list and detail screens, and builds it from the intent
 * that TicketShopTest.next returns. Every test logs in first because booking needs an account, and
 * reads the pay intent's extras to see what would be paid for. firstDay computes the default play
 * date that the screen is expected to show.
 */
package com.sun.tuituizu.ticket;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.ticket.TicketDetailTest.detail;
import static com.sun.tuituizu.ticket.TicketShopTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.valnevex.lib.baseworld.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** Booking a ticket type (TicketBookActivity): the traveller, the count, the play date. */
@RunWith(AppTestRunner.class)
public class TicketBookTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** The booking screen of the adult ticket at the guide price, opened as the detail opens it. */
	static TicketBookActivity book() {
		// Row 2 of the ticket list is the spot whose first ticket type is the adult ticket at the
		// guide price.
		TicketDetailActivity d = detail(2);
		((LinearLayout) d.findViewById(R.id.layout_ticket_list)).getChildAt(0).findViewById(R.id.btn_book).performClick();
		// The information dialog must be confirmed before the booking screen is started.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		return Robolectric.buildActivity(TicketBookActivity.class, next()).setup().get();
	}

	static void type(TicketBookActivity b, int id, String text) {
		((EditText) b.findViewById(id)).setText(text);
	}


	/** Today, or tomorrow from the hour the ticket type closes its same-day booking. */
	static String firstDay(int closingHour) {
		Calendar c = Calendar.getInstance();
		// At or after closingHour the first day moves to tomorrow: with closingHour 12, a run at
		// 13:00 gives tomorrow's date and a run at 11:59 gives today's.
		if (c.get(Calendar.HOUR_OF_DAY) >= closingHour) c.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void refusesAnEmptyNameOrABadNumberThenBooksAndGoesToPay() {
		Session.loginAs("13800000083");
		TicketBookActivity b = book();
		assertEquals("成人票 ￥80.00 " + firstDay(12), text(b, R.id.tvTitle) + " " + text(b, R.id.tv_price) + " "
				+ text(b, R.id.tv_playdate));
		type(b, R.id.edt_mobile, "13800000083");
		// The phone number is valid but the name is empty, so the name check fails first.
		b.findViewById(R.id.btn_book).performClick();
		assertEquals("填写出游人！", toast());
		type(b, R.id.edt_name, "李雷");
		// A seven-digit number is refused, and no pay screen is started.
		type(b, R.id.edt_mobile, "1380000");
		b.findViewById(R.id.btn_book).performClick();
		assertEquals("请输入正确手机号！", toast());
		assertEquals(null, next());
		type(b, R.id.edt_mobile, "13800000083");
		// One tap on the increment button raises the count from 1 to 2, which is the quantity sent
		// to the pay screen.
		b.findViewById(R.id.btnInc).performClick();
		b.findViewById(R.id.btn_book).performClick();
		Intent pay = next();
		assertEquals(TicketPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("李雷 13800000083 2 " + firstDay(12), pay.getStringExtra("name") + " " + pay.getStringExtra("mobile")
				+ " " + pay.getStringExtra("quantity") + " " + pay.getStringExtra("playdate"));
		// Opening the booking screen again fills in the name and phone number from the last
		// booking.
		TicketBookActivity again = book();
		assertEquals("李雷 13800000083", text(again, R.id.edt_name) + " " + text(again, R.id.edt_mobile));
	}

	@Test
	public void keepsTheCountFromOneToTenAtTheGuidePrice() {
		Session.loginAs("13800000083");
		TicketBookActivity b = book();
		// Decrementing at 1 leaves 1, and 12 increments stop at 10.
		b.findViewById(R.id.btnDec).performClick();
		assertEquals("1", text(b, R.id.edt_number));
		for (int i = 0; i < 12; i++) b.findViewById(R.id.btnInc).performClick();
		assertEquals("10", text(b, R.id.edt_number));
		EditText n = b.findViewById(R.id.edt_number);
		// The count is corrected when the field loses focus: 25 becomes 10, empty and 0 become 1,
		// and 7 stays 7.
		String[][] typed = {{"25", "10"}, {"", "1"}, {"0", "1"}, {"7", "7"}};
		for (String[] t : typed) {
			n.requestFocus();
			n.setText(t[0]);
			n.clearFocus();
			assertEquals(t[1], n.getText().toString());
		}
		type(b, R.id.edt_name, "李雷");
		type(b, R.id.edt_mobile, "13800000083");
		n.requestFocus();
		// The field still has focus when booking starts, so the blank count never passes through
		// focus loss, yet the pay intent still carries 1.
		n.setText("");
		b.findViewById(R.id.btn_book).performClick();
		assertEquals("1", next().getStringExtra("quantity"));
	}

	@Test
	public void booksThePickedPlayDate() {
		Session.loginAs("13800000083");
		TicketBookActivity b = book();
		type(b, R.id.edt_name, "李雷");
		type(b, R.id.edt_mobile, "13800000083");
		b.findViewById(R.id.layout_playdate).performClick();
		Session.idle();
		WheelView year = ShadowDialog.getLatestDialog().findViewById(R.id.wheel_year);
		// The year wheel is scrolled by 40 dp, converted to pixels through the screen density; the
		// assertion below expects this to select the next year.
		year.scrollTo(0, (int) (40 * b.getResources().getDisplayMetrics().density));
		// A finger-up event makes the wheel settle on the item under its scroll offset.
		year.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Advancing the main looper 300 ms lets the wheel's posted settling work run before OK is
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		b.findViewById(R.id.btn_book).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		// The expected date is the default first day with its four-digit year replaced by next
		// year.
		String picked = c.get(Calendar.YEAR) + firstDay(12).substring(4);
		assertEquals(picked + " " + picked, text(b, R.id.tv_playdate) + " " + next().getStringExtra("playdate"));
	}
}
