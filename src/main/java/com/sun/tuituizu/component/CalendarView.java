/*
 * Custom View that draws a month grid and picks a day from a tap. The view is square, with seven
 * equal columns and seven rows: one row of weekday headers and up to six rows of weeks. mMonth
 * holds day 1 of the shown month, and both drawing and tap handling place each day by its offset
 * from the first day's weekday. Changing the month redraws the view and calls the calendar
 * listener, so the listener can set circles and call repaint.
 */
package com.sun.tuituizu.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sun.tuituizu.interfaces.ICalendarListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A month calendar: a row of week days, then up to six weeks. Days set with setCircle are drawn
 * circled, the selected day is filled. Tapping a day selects it and tells the item listener; the
 * calendar listener hears each month that is shown. Months are 1-based in every method.
 */
public class CalendarView extends View {

	/**
	 * Receives the chosen date along with a CalendarCell that describes the tapped day, including
	 * whether that day is circled.
	 */
	public interface OnItemClickListener {
		void OnItemClick(Date date, CalendarCell cell);
	}

	/**
	 * Weekday headers start on Sunday, which matches offset() counting from Calendar.SUNDAY.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/** First day of the month shown. */
	private final Calendar mMonth = Calendar.getInstance();
	/**
	 * Keys are year-month-day with a 1-based month and no zero padding, for example "Y-3-5".
	 * setCircle, onDraw and onTouchEvent must all build keys the same way.
	 */
	private final Set<String> mCircles = new HashSet<String>();
	/**
	 * Starts as the current moment, so today is filled until a day is tapped.
	 */
	private Date mSelected = new Date();
	private ICalendarListener mCalendarListener;
	private OnItemClickListener mItemListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pinning day 1 lets DAY_OF_WEEK give the first day's weekday. Adding months later keeps
		// day 1, because every month has one.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** The listener hears the month shown now and every month shown later. */
	public void setCalendarListener(ICalendarListener listener) {
		mCalendarListener = listener;
		// The listener is called at once for the month already shown. A null listener throws here.
		listener.onSuccess();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemListener = listener;
	}

	public int getYear() {
		return mMonth.get(Calendar.YEAR);
	}

	public int getMonth() {
		return mMonth.get(Calendar.MONTH) + 1;
	}

	public String getYearAndmonth() {
		return getYear() + "年" + getMonth() + "月";
	}

	public void clickLeftMonth() {
		changeMonth(-1);
	}

	public void clickRightMonth() {
		changeMonth(1);
	}

	private void changeMonth(int amount) {
		mMonth.add(Calendar.MONTH, amount);
		invalidate();
		if (mCalendarListener != null) {
			mCalendarListener.onSuccess();
		}
	}

	/**
	 * Only the set changes; nothing is redrawn until repaint or another invalidate.
	 */
	public void setCircle(int year, int month, int day, boolean circle) {
		if (circle) {
			mCircles.add(year + "-" + month + "-" + day);
		} else {
			mCircles.remove(year + "-" + month + "-" + day);
		}
	}

	public void repaint() {
		invalidate();
	}

	/** The day last tapped; today until a day is tapped. */
	public Date getSelectedEndDate() {
		return mSelected;
	}

	/** Blank cells before day 1 in the first week. */
	private int offset() {
		// Gives 0 when the month starts on Sunday and 6 when it starts on Saturday. For example, a
		// month that starts on Wednesday gets 3 blank cells.
		return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height equals the width because seven rows of width/7 each hold the header and six
		// weeks.
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / 7f;
		// Text is a third of a cell high, for both the weekday headers and the day numbers.
		mPaint.setTextSize(cell / 3);
		for (int i = 0; i < 7; i++) {
			mPaint.setColor(Color.GRAY);
			// Header labels sit in row 0 at 0.6 of a cell, which is the text baseline with
			// centered alignment.
			canvas.drawText(WEEK[i], cell * (i + 0.5f), cell * 0.6f, mPaint);
		}
		Calendar selected = Calendar.getInstance();
		selected.setTime(mSelected);
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// The extra 1 in the row skips the header, and 0.5 centres the day in its cell. For
			// example, with offset 3 and day 10, index is 12: column 5, week 1, so the centre is
			// at (5.5, 2.5) cells.
			int index = offset() + day - 1;
			float x = cell * (index % 7 + 0.5f);
			float y = cell * (index / 7 + 1.5f);
			boolean isSelected = selected.get(Calendar.YEAR) == getYear()
					&& selected.get(Calendar.MONTH) + 1 == getMonth()
					&& selected.get(Calendar.DAY_OF_MONTH) == day;
			// The filled circle is drawn first, so a circled ring and the number appear on top of
			// it.
			if (isSelected) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.rgb(255, 204, 188));
				canvas.drawCircle(x, y, cell * 0.42f, mPaint);
			}
			if (mCircles.contains(getYear() + "-" + getMonth() + "-" + day)) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(cell / 16);
				mPaint.setColor(Color.rgb(230, 52, 40));
				// The ring radius of 0.4 cells is a little less than the fill's 0.42 cells, so a
				// selected circled day shows the ring inside the fill.
				canvas.drawCircle(x, y, cell * 0.4f, mPaint);
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.BLACK);
			// Lowering the baseline by an eighth of a cell roughly centres the digits on the
			// circles.
			canvas.drawText(String.valueOf(day), x, y + cell / 8, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lift picks a day. Returning true for every event keeps the view
		// receiving the whole gesture, including the UP.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float cell = getWidth() / 7f;
			// Subtracting 1 removes the header row, so a tap on the weekday labels gives row -1
			// and is ignored.
			int row = (int) (event.getY() / cell) - 1;
			// This is the drawing formula reversed. For example, with 100 px cells and offset 3, a
			// tap at (550, 250) gives row 1 and column 5, so the day is 7+5-3+1 = 10.
			int day = row * 7 + (int) (event.getX() / cell) - offset() + 1;
			// Taps on the blank cells before day 1 or after the last day fall outside 1 to the
			// month's length and do nothing.
			if (row >= 0 && day >= 1 && day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				performClick();
				CalendarCell item = new CalendarCell();
				item.year = getYear();
				item.month = getMonth();
				item.day = day;
				item.circle = mCircles.contains(getYear() + "-" + getMonth() + "-" + day);
				// A clone is used so that setting the day does not move mMonth off day 1.
				Calendar date = (Calendar) mMonth.clone();
				date.set(Calendar.DAY_OF_MONTH, day);
				mSelected = date.getTime();
				invalidate();
				if (mItemListener != null) {
					mItemListener.OnItemClick(mSelected, item);
				}
			}
		}
		return true;
	}
}
