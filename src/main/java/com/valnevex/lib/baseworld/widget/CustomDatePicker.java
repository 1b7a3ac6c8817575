package com.valnevex.lib.baseworld.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valnevex.lib.baseworld.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间选择：year, month, day, hour and minute wheels between a start and an end time
 * ("yyyy-MM-dd HH:mm"). The chosen time goes to the ResultHandler, without hour and minute when
 * they are hidden.
 */
public class CustomDatePicker {

	public interface ResultHandler {
		void handle(String time);
	}

	private static final String[] UNITS = { "年", "月", "日", "时", "分" };
	private static final int[] IDS = { R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_hour, R.id.wheel_minute };

	private final ResultHandler handler;
	private final Dialog dialog;
	private final WheelView[] wheels = new WheelView[5];
	// year, month (1-12), day, hour, minute
	private int[] start, end, value;
	private final int[] low = new int[5];
	private boolean showTime = true;

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		handler = resultHandler;
		start = parse(startDate);
		end = parse(endDate);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_date_picker);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < 5; i++) {
			final int field = i;
			wheels[i] = (WheelView) dialog.findViewById(IDS[i]);
			wheels[i].setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					value[field] = low[field] + selectedIndex;
					refresh();
				}
			});
		}
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = String.format(Locale.CHINA, "%04d-%02d-%02d", value[0], value[1], value[2]);
				if (showTime) time += String.format(Locale.CHINA, " %02d:%02d", value[3], value[4]);
				handler.handle(time);
				dialog.dismiss();
			}
		});
	}

	private static int[] parse(String text) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(text));
		} catch (ParseException e) {
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text));
			} catch (ParseException e2) {
				return null;
			}
		}
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) };
	}

	// Each wheel runs from the start's value while the fields before it equal the start's, and to
	// the end's value while they equal the end's; the value is kept inside that range.
	private void refresh() {
		boolean atStart = true, atEnd = true;
		for (int i = 0; i < 5; i++) {
			int max = i == 0 ? end[0] : i == 1 ? 12 : i == 2 ? new GregorianCalendar(value[0], value[1] - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
					: i == 3 ? 23 : 59;
			low[i] = atStart ? start[i] : i == 1 || i == 2 ? 1 : 0;
			int high = Math.max(low[i], atEnd ? Math.min(end[i], max) : max);
			value[i] = Math.max(low[i], Math.min(high, value[i]));
			List<String> items = new ArrayList<String>();
			for (int n = low[i]; n <= high; n++) items.add(String.format(Locale.CHINA, "%02d%s", n, UNITS[i]));
			wheels[i].setItems(items);
			wheels[i].setSeletion(value[i] - low[i]);
			atStart &= value[i] == start[i];
			atEnd &= value[i] == end[i];
		}
	}

	public void showSpecificTime(boolean show) {
		showTime = show;
		wheels[3].setVisibility(show ? View.VISIBLE : View.GONE);
		wheels[4].setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** The wheels stop at their first and last items; every caller turns looping off. */
	public void setIsLoop(boolean loop) {
	}

	/** A start that does not parse leaves the earlier one. */
	public void setStartDate(String startDate) {
		int[] s = parse(startDate);
		if (s != null) start = s;
	}

	/** Opens on the given time ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd"), or on the start time. */
	public void show(String currentTime) {
		int[] v = parse(currentTime);
		value = v != null ? v : start.clone();
		refresh();
		dialog.show();
	}
}
