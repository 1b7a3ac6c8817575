package com.sun.tuituizu.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date (type 1) or date and time picker dialog. It opens at the initial value, parsed with the
 * format (today when none), and hands the picked value back formatted the same way.
 */
public class DateTimePickDialogUtil {
	public interface OnDateTimePickListener {
		void completed(String datetime);
	}

	private final Activity activity;
	private final String initDateTime;
	private String format = "yyyy-MM-dd";

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void setFormatDate(String format) {
		this.format = format;
	}

	/** Shows the dialog; the picked value also goes into target when one is given. */
	public void dateTimePickDialog(int type, final OnDateTimePickListener listener, final TextView target) {
		final SimpleDateFormat f = new SimpleDateFormat(format, Locale.CHINA);
		final Calendar c = Calendar.getInstance();
		try {
			if (initDateTime != null) c.setTime(f.parse(initDateTime));
		} catch (ParseException e) {
			// an unreadable initial value opens at today
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker date = new DatePicker(activity);
		date.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(date);
		final TimePicker time = type == 1 ? null : new TimePicker(activity);
		if (time != null) {
			time.setIs24HourView(true);
			time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			time.setCurrentMinute(c.get(Calendar.MINUTE));
			layout.addView(time);
		}
		new AlertDialog.Builder(activity).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						c.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
						if (time != null) {
							c.set(Calendar.HOUR_OF_DAY, time.getCurrentHour());
							c.set(Calendar.MINUTE, time.getCurrentMinute());
						}
						String text = f.format(c.getTime());
						if (target != null) target.setText(text);
						if (listener != null) listener.completed(text);
					}
				}).setNegativeButton("取消", null).show();
	}
}
