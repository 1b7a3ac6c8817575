/*
 * Collects the booking details for one ticket item (play date, ticket count, traveller name and
 * mobile) and passes them to TicketPayActivity. onCreate reads the "item" and "ticket" extras,
 * shows the price for the buy type, fills name and mobile from the "config" preferences, and picks
 * a default play date. It also registers a close receiver that onDestroy unregisters, and builds
 * the date picker that later clicks depend on. onClick sends each tap to a helper. book() checks
 * the form, saves name and mobile back to the preferences, and starts the pay screen. checkNumber
 * and updateNumber keep the count at 1 or more, and at most 10 for buy type 2.
 */
package com.sun.tuituizu.ticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.TicketInfo;
import com.sun.tuituizu.model.TicketItemInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.parseDateTime;
import com.sun.tuituizu.model.zh_MobileMacherUtils;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.widget.CustomDatePicker;
import com.valnevex.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TicketBookActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Any broadcast with this action finishes the activity through the receiver below, so another
     * screen can close the booking page.
     */
    public static final String BROADCAST_CLOSE_BOOK_ACTIVITY = "com.tuituizu.BROADCAST_CLOSE_BOOK_ACTIVITY";

	/**
	 * Preference keys in the "config" file. book() writes the last used name and mobile under
	 * them, and onCreate reads them back to prefill the form.
	 */
	private static String kBookPeopleName = "book_name";
	private static String kBookPeopleMobile = "book_mobile";
	private static String kBookPeopleIdCard = "book_idcard";

	private TicketItemInfo mTicketInfo;
	private TicketInfo mInfo;
	private CustomDatePicker customDatePicker1;

	/**
	 * Play date shown in tv_playdate. onCreate sets it, the picker callback replaces it, and
	 * book() rewrites it in place before sending.
	 */
	private String mPlayDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ticket_book_info_activity);
		// Both extras must be present, because the lines below call methods on them directly.
		mTicketInfo = (TicketItemInfo) getIntent().getSerializableExtra("item");
		mInfo = (TicketInfo) this.getIntent().getSerializableExtra("ticket");

		((TextView)findViewById(R.id.tvTitle)).setText(mTicketInfo.getName());
		// Buy type 1 shows the discount price and any other type shows the conductor price,
		// formatted to two decimals, so 12.5 becomes "￥12.50".
		if (mTicketInfo.getBuyType() == 1) {
			((TextView)findViewById(R.id.tv_price)).setText(String.format("￥%.2f", mTicketInfo.getDiscountPrice()));
		} else {
			((TextView)findViewById(R.id.tv_price)).setText(String.format("￥%.2f", mTicketInfo.getConductorPrice()));
		}

		// An empty logo URL leaves the layout's image in place; equals is called on the value, so
		// it must not be null.
		if (!mInfo.getLogourl().equals("")) {
			((SmartImageView)findViewById(R.id.img_pic)).setImageUrl(mInfo.getLogourl());
		}

		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		((EditText)findViewById(R.id.edt_name)).setText(sp.getString(kBookPeopleName, ""));
		((EditText)findViewById(R.id.edt_mobile)).setText(sp.getString(kBookPeopleMobile, ""));

		((EditText)findViewById(R.id.edt_number)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Validating on focus loss clamps a typed count as soon as the user leaves the
				// field.
				if (!hasFocus) {
					checkNumber();
				}
			}
		});
		findViewById(R.id.btnDec).setOnClickListener(this);
		findViewById(R.id.btnInc).setOnClickListener(this);
		findViewById(R.id.btn_book).setOnClickListener(this);
		findViewById(R.id.layout_playdate).setOnClickListener(this);
		findViewById(R.id.app_back).setOnClickListener(this);
		findViewById(R.id.layout_xuzhi).setOnClickListener(this);

        // With a reserve hour of 17, a page opened at hour 16 gets offset 0 (today) and one opened
        // at 17 or later gets offset 24.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < reserveHour()) {
            mPlayDate = parseDateTime.getDateStr(null, 0);
        } else {
            mPlayDate = parseDateTime.getDateStr(null, 24);
        }
		((TextView)findViewById(R.id.tv_playdate)).setText(mPlayDate);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_CLOSE_BOOK_ACTIVITY);
        // This registration pairs with the unregisterReceiver call in onDestroy, and the two must
        // stay together.
        registerReceiver(receiver, intentFilter);

        // The picker must exist before a tap on layout_playdate, which calls setStartDate and show
        // on it.
        initDatePicker();
	}

	/**
	 * The hour from which the earliest play date is tomorrow: T_DateConductor for buy type 2,
	 * T_DateReserve otherwise.
	 */
	private int reserveHour() {
		if (mTicketInfo.getBuyType() == 2) {
			return mTicketInfo.getT_DateConductor();
		}
		return mTicketInfo.getT_DateReserve();
	}

	/**
	 * Resets the count to 1 when it is below 1 or not a number, and to 10 when buy type 2 asks
	 * for more; returns the count that stands.
	 */
	private int checkNumber() {
		EditText edtText = (EditText)findViewById(R.id.edt_number);
		int number;
		try {
			// With "abc" or an empty field the count becomes 1; with "15" it becomes 10 for buy
			// type 2 and stays 15 for any other type.
			number = Integer.parseInt(edtText.getText().toString());
		} catch (NumberFormatException e) {
			// 非数字或空输入按 0 处理，重置为 1
			number = 0;
		}
		if (number < 1) {
			number = 1;
			edtText.setText("1");
		} else if (mTicketInfo.getBuyType() == 2 && number > 10) {
			number = 10;
			edtText.setText("10");
		}
		return number;
	}

	/**
	 * Android only delivers touches here that no child view consumed. A press on empty space hides
	 * the soft keyboard when isShouldHideKeyboard accepts the focused view and the event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.onTouchEvent(event);
	}

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			this.onBackPressed();
			break;
		case R.id.layout_playdate:
			// The picker's earliest selectable time is now when UserInfo.isguide is 3. Otherwise
			// it is now, or now plus one day once the current hour reaches reserveHour.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			String now;
            Date date = new Date();
			if (UserInfo.isguide == 3) {
                now = sdf.format(new Date(date.getTime()));
            } else {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int flag;
                if (hour < reserveHour()) {
                    flag = 0;
                } else {
                    flag = 1;
                }
                // With flag 1 the offset is 24*60*60*1000 = 86,400,000 ms, which fits in an int
                // before it is added to the long time.
                now = sdf.format(new Date(date.getTime() + flag * 24 * 60 * 60 * 1000));
            }

            customDatePicker1.setStartDate(now);
			// The picker opens on whatever date the label currently shows.
			customDatePicker1.show(((TextView)findViewById(R.id.tv_playdate)).getText().toString());
			break;
		case R.id.btnDec:
			updateNumber(-1);
			break;
		case R.id.btnInc:
			updateNumber(1);
			break;
		case R.id.layout_xuzhi:
			updateXuzhi();
			break;
		case R.id.btn_book:
			book();
			break;
		}
	}

	/**
	 * Parses the count, adds the step, and writes the result only if it stays at 1 or more (and at
	 * most 10 for buy type 2). Otherwise the field is left as it was. For example, "1" with -1
	 * gives 0 and is ignored. Text that is not a number counts as 0, so Inc writes 1 and Dec
	 * changes nothing.
	 */
	private void updateNumber(int step) {
		EditText edt = (EditText)findViewById(R.id.edt_number);
		int number;
		try {
			number = Integer.parseInt(edt.getText().toString());
		} catch (NumberFormatException e) {
			number = 0;
		}
		number += step;
		if (number >= 1 && (mTicketInfo.getBuyType() != 2 || number <= 10)) {
			edt.setText(String.valueOf(number));
		}
	}

	/**
	 * Checks run in order: date, name, empty mobile, then mobile format. The first failure shows a
	 * toast and stops. The date rewrite happens before the name check, so mPlayDate stays
	 * rewritten even when a later check fails.
	 */
	private void book() {
		if (mPlayDate == null) {
			Toast.makeText(this, "请选择出行日期！", Toast.LENGTH_SHORT).show();
		} else {
			// Turns a date written with 年, 月 and 日 into a dash-separated one. A string without
			// these characters passes unchanged.
			mPlayDate = mPlayDate.replace("年", "-");
			mPlayDate = mPlayDate.replace("月", "-");
			mPlayDate = mPlayDate.replace("日", "");

			String name = ((EditText)findViewById(R.id.edt_name)).getText().toString();
			if (name.equals("")) {
				Toast.makeText(this, "填写出游人！", Toast.LENGTH_SHORT).show();
			} else {
				String mobile = ((EditText)findViewById(R.id.edt_mobile)).getText().toString();
				if (mobile.equals("")) {
					Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else if (!zh_MobileMacherUtils.isMobileNO(mobile)) {
					Toast.makeText(this, "请输入正确手机号！", Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(kBookPeopleName, name);
					editor.putString(kBookPeopleMobile, mobile);
					// commit writes synchronously, so the prefill is saved before the next screen
					// starts.
					editor.commit();

					Intent intent = new Intent(this, TicketPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", mTicketInfo);

					intent.putExtra("name", name);
					intent.putExtra("mobile", mobile);
					// checkNumber runs again here, so a count typed without leaving the field is
					// still clamped. The value is sent as a string.
					intent.putExtra("quantity", String.valueOf(checkNumber()));
					intent.putExtra("playdate", mPlayDate);
					intent.putExtras(bundle);
					this.startActivityForResult(intent, 1);
				}
			}
		}
	}

	/**
	 * Toggles the booking-notes WebView and rotates the arrow around its centre, 90° when open and
	 * 0° when closed. The ticket's piaoname HTML is wrapped in a body tag and reloaded on every
	 * opening.
	 */
	private void updateXuzhi() {
		ImageView image = (ImageView)findViewById(R.id.img_arrow);
		image.setPivotX(image.getWidth() / 2);
		image.setPivotY(image.getHeight() / 2);

		WebView webView = (WebView)findViewById(R.id.webView);
		if (webView.getVisibility() == View.GONE) {
			image.animate().setDuration(200).rotation(90);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setWebViewClient(new MyWebViewClient());
			webView.loadDataWithBaseURL(null, "<body>" + mInfo.getPiaoname() + "</body>", "text/html", "UTF-8", null);
			webView.setVisibility(View.VISIBLE);
		} else {
			image.animate().setDuration(200).rotation(0);
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public void __show() {

	}

	/**
	 * The picker allows dates from now up to its fixed end, hides the time part and does not loop.
	 * Its callback stores the chosen value in mPlayDate and the label.
	 */
	private void initDatePicker() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String now = sdf.format(new Date());

		customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				mPlayDate = time;
				((TextView)findViewById(R.id.tv_playdate)).setText(time);
			}
		}, now, "2030-01-01 00:00");
		/**
		 * 显示时间
		 */
		customDatePicker1.showSpecificTime(false);
		customDatePicker1.setIsLoop(false);
	}

	/**
	 * Loads every clicked link inside the same WebView, and returns true so the system does not
	 * open it elsewhere.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

	}
}
