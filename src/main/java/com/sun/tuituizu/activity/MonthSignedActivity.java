/*
 * Shows a monthly sign-in calendar with the days the user has signed in circled, and lets the user
 * sign in for today or make up a past day. A notice dialog opens first. When the calendar reports
 * through onSuccess, get_sign_list fetches the signed days for the calendar's year and month and
 * circles them. Tapping a day sets the sign button's label, and the click handler picks sign() or
 * addsign() from that label. Login state and counts live in static UserInfo fields (user_id,
 * IsSign, SignCount), which these methods read and update.
 */
package com.sun.tuituizu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.component.CalendarCell;
import com.sun.tuituizu.component.CalendarView;
import com.sun.tuituizu.interfaces.ICalendarListener;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthSignedActivity extends BaseActivity implements View.OnClickListener,
ICalendarListener, CalendarView.OnItemClickListener {

	/**
	 * Holds the displayed year and month, the selected date and the circled days, and is repainted
	 * after circles change.
	 */
	private CalendarView mCalendar;
	private ImageView iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_signed_activity);
		// The dialog cannot be cancelled by back or an outside touch, so the user must press the
		// button to close it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(this).inflate(R.layout.zh_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.zh_textview3_Id);
		tv.setText("连续签到365天，赢苹果6手机一部，送十部，先到先得呦！");
		tv.setGravity(Gravity.CENTER);
		dialog.setView(view);
		// The empty listener does nothing itself; the dialog closes by default when the positive
		// button is pressed.
		dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		dialog.create().show();
		
		mCalendar = (CalendarView) findViewById(R.id.calendar);
		// Registering as calendar listener is what starts loading: the calendar's onSuccess
		// callback calls get_sign_list.
		mCalendar.setCalendarListener(this);
		mCalendar.setOnItemClickListener(this);
		
		((TextView) findViewById(R.id.tv_current_month)).setText(mCalendar.getYearAndmonth());
		((TextView) findViewById(R.id.tv_sign_days)).setText("连续登录"+UserInfo.SignCount+"天");
		(findViewById(R.id.tv_prev)).setOnClickListener(this);
		(findViewById(R.id.tv_next)).setOnClickListener(this);
		
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_sign)).setOnClickListener(this);
		
		// An empty user_id means no one is logged in, so the button reads as a login button and
		// onClick sends the user through UserInfo.check instead of signing.
		if (UserInfo.user_id.equals("")){
			((Button) findViewById(R.id.btn_sign)).setText("登录");
		}else if(UserInfo.IsSign == 1){
			((Button) findViewById(R.id.btn_sign)).setEnabled(false);
			((Button) findViewById(R.id.btn_sign)).setText("已签到");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_back:
				onBackPressed();
				break;
			case R.id.btn_sign:
				if (UserInfo.user_id.equals("")) {
					UserInfo.check(this);
				}else{
					// The choice rests on the button text that OnItemClick sets, so these labels
					// must match exactly the strings written there.
					if (((Button) v).getText().equals("补签")){
						addsign();
					}else{
						sign();
					}
				}
				break;
			case R.id.tv_prev:
				// The month title is re-read from the calendar after each move, so it always shows
				// the calendar's own year and month.
				mCalendar.clickLeftMonth();
				((TextView) findViewById(R.id.tv_current_month)).setText(mCalendar.getYearAndmonth());
				break;
			
			case R.id.tv_next:
				mCalendar.clickRightMonth();
				((TextView) findViewById(R.id.tv_current_month)).setText(mCalendar.getYearAndmonth());
				break;
		}
	}
	
	/**
	 * Posts user id, year and month, and expects a JSON array whose objects carry a "signday" in
	 * yyyy-MM-dd form.
	 */
	private void get_sign_list(){
		RequestParams rp = new RequestParams();
		rp.put("id",UserInfo.user_id);
		rp.put("year", String.valueOf(mCalendar.getYear()));
		rp.put("month", String.valueOf(mCalendar.getMonth()));
		
		(new HttpUtils()).post(this, "mobile/account/signin/month/list", rp, new HttpUtils.HttpCompletionHandler() {
				
				@Override
				public void onSuccess(String result) {
					try {
						JSONArray list = new JSONArray(result);
						for(int i = 0;i < list.length();i++){
							String signday = list.getJSONObject(i).getString("signday");
							if (signday!=null){
								// "2015-03-07" splits into {"2015","03","07"}, and parseInt turns
								// them into 2015, 3 and 7.
								String[] signs = signday.split("-");
								int year = Integer.parseInt(signs[0]);
								int month = Integer.parseInt(signs[1]);
								int day = Integer.parseInt(signs[2]);
								mCalendar.setCircle(year,month,day,true);
							}
						}
						
						// Repainted once after the whole list, not once per day.
						mCalendar.repaint();
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MonthSignedActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onStart() {
					
				}
	
				@Override
				public void onFailure(Throwable error) {
					error.printStackTrace();
					Toast.makeText(MonthSignedActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
				}
				
			});		
	}
	
	
	/**
	 * Signs in for today using only the username, and on success updates UserInfo and the screen
	 * without refetching the list.
	 */
	private void sign() {
		RequestParams rp = new RequestParams();
		rp.put("username",UserInfo.username);
		
		(new HttpUtils()).post(this, "mobile/account/signin", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					// An errcode of 0 means success; any other value shows the server's
					// ReturnResult text instead.
					if (errcode == 0){
						Toast.makeText(MonthSignedActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
						
						UserInfo.IsSign = 1;
						// SignCount is raised locally, so the streak label changes without asking
						// the server again.
						UserInfo.SignCount ++;
						
						((TextView) findViewById(R.id.tv_sign_days)).setText("连续登录"+UserInfo.SignCount+"天");

						//画圈圈
						Date today = new Date();
						((Button) findViewById(R.id.btn_sign)).setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.btn_sign)).setEnabled(true);
						// Today comes from the device clock in its default time zone, so the
						// circle lands on the local date, not on a date sent by the server.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String[] d = format.format(today).split("-");
						mCalendar.setCircle(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]),true);

						mCalendar.repaint();
						((Button) findViewById(R.id.btn_sign)).setEnabled(false);
						((Button) findViewById(R.id.btn_sign)).setText("已签到");
						
					}else{
						String msg = ret.getString("ReturnResult");
						Toast.makeText(MonthSignedActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MonthSignedActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(MonthSignedActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
			}
			
		});		
	}
	
	/**
	 * Makes up the calendar's selected end date, sent as yyyy-MM-dd under "signDate"; SignCount
	 * and IsSign stay unchanged.
	 */
	private void addsign() {
		
		RequestParams rp = new RequestParams();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String t = format.format(mCalendar.getSelectedEndDate());
		rp.put("signDate", t);
		
		(new HttpUtils()).post(this, "AddSign", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int states = ret.getInt("ReturnStates");
					// Here success is a ReturnStates of 0, unlike the errcode used by sign().
					if (states == 0){
						Toast.makeText(MonthSignedActivity.this, "补签成功", Toast.LENGTH_SHORT).show();
						
						// The circle is drawn on the date the server returns in signAddDate, not
						// on the date that was requested.
						String[] d = ret.getString("signAddDate").split("-");
						mCalendar.setCircle(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]),true);

						mCalendar.repaint();
						((Button) findViewById(R.id.btn_sign)).setEnabled(false);
						((Button) findViewById(R.id.btn_sign)).setText("已签到");
						
					}else{
					
						String msg = ret.getString("ReturnResult");
						Toast.makeText(MonthSignedActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MonthSignedActivity.this, "JSON解析失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				Toast.makeText(MonthSignedActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
			}
			
		});		
		
	}
	
	/**
	 * Only RESULT_OK with request code 0 is handled; the button is then rebuilt from UserInfo:
	 * login, already signed, or sign.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(resultCode==RESULT_OK)
		{
			if (requestCode == 0){
				if (UserInfo.user_id.equals("")) {
					((Button) findViewById(R.id.btn_sign)).setText("登录");
				}else{
					if (UserInfo.IsSign == 1){
						((Button) findViewById(R.id.btn_sign)).setEnabled(false);
						((Button) findViewById(R.id.btn_sign)).setText("已签到");
					}else{
						((Button) findViewById(R.id.btn_sign)).setText("签到");
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void __show() {
	}
	
	@Override
	public void onSuccess() {
		// Loads the circles for whatever year and month the calendar holds at this moment.
		get_sign_list();
	}

	@Override
	public void OnItemClick(Date date, CalendarCell cell) {
		// A circled cell is a day already signed, so the button is disabled whatever the date.
		if (cell!=null && cell.circle){
			((Button) findViewById(R.id.btn_sign)).setEnabled(false);
			((Button) findViewById(R.id.btn_sign)).setText("已签到");
		}else{
			Date today = new Date();
			((Button) findViewById(R.id.btn_sign)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_sign)).setEnabled(true);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			String t = format.format(new Date());
			// Dates become yyyyMMdd integers, so comparing them orders days: month 3 day 7 adds
			// 3*100+7 = 307 to year*10000.
			int m = Integer.parseInt(t);
			// When no cell is given, the tapped date parameter is formatted the same way instead.
			int n = cell != null ? cell.year * 10000 + cell.month * 100 + cell.day : Integer.parseInt(format.format(date));
			// Today gives the sign label, an earlier day gives the make-up label, and a future day
			// hides the button.
			if (m == n){
				((Button) findViewById(R.id.btn_sign)).setText("签到");
			}else if(m > n){
				((Button) findViewById(R.id.btn_sign)).setText("补签");
			}else{
				((Button) findViewById(R.id.btn_sign)).setVisibility(View.GONE);
			}
		}
	}

}
