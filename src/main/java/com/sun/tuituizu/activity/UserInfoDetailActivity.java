/*
 * Lets the user edit their profile. onCreate fills the fields from the static UserInfo values and
 * checks one sex radio button. Tapping the birthday text opens a date picker, and the picker's
 * listener writes the chosen date back into that text. save() checks the fields in a fixed order,
 * posts them to "UpdateUser", and copies them into UserInfo only when the reply reports status 0.
 * The instance fields carry the checked values from save() into its asynchronous success callback.
 */
package com.sun.tuituizu.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.zh_MobileMacherUtils;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by save() from the inputs, then read by the success callback, which may run long
	 * after save() has returned.
	 */
	private String sex, nickname, email, birthday, phone;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year; mMonth = monthOfYear; mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	/**
	 * Set to today by onCreateDialog and to the picked date by mDateSetListener. mMonth is
	 * zero-based, as DatePicker reports it.
	 */
	private int mYear, mMonth, mDay;
	private static final int DATE_DIALOG_ID = 0x0;
	@Override
	public void __show() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_detail_activity);
		((EditText)findViewById(R.id.edt_nickname)).setText(UserInfo.nickname);
		((EditText)findViewById(R.id.edt_email)).setText(UserInfo.email);
		((EditText)findViewById(R.id.edt_phone)).setText(UserInfo.phone);
		((TextView)findViewById(R.id.tv_birthday)).setText(UserInfo.birthday);
		// Any value other than "男" checks radio0, which save() maps back to "女".
		if (UserInfo.sex.equals("男"))
		{
			 ((RadioButton)findViewById(R.id.radio1)).setChecked(true);
			 ((RadioButton)findViewById(R.id.radio0)).setChecked(false);			
		}
		else
		{
			((RadioButton)findViewById(R.id.radio0)).setChecked(true);
		    ((RadioButton)findViewById(R.id.radio1)).setChecked(false);		
		}
		((TextView)findViewById(R.id.tv_birthday)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_save)).setOnClickListener(this);
	    ((Button)findViewById(R.id.app_back)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.tv_birthday:
			// With this managed-dialog API, onCreateDialog runs only the first time this id is
			// shown. Later taps reuse the same picker, which keeps its last date.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_save:
			// 保存到服务器
			save();
		}
	}
	
	private void save(){
		nickname = ((EditText)findViewById(R.id.edt_nickname)).getText().toString();
		// Checks run in this order: nickname, email, phone, phone format, birthday. The first
		// failure shows a toast and returns before any request is built.
		if (nickname.equals(""))
		{
			Toast.makeText(this,"请输入昵称！",Toast.LENGTH_SHORT).show();
			return;
		}
		
		email = ((EditText)findViewById(R.id.edt_email)).getText().toString();
		if (email.equals(""))
		{
			Toast.makeText(this,"请输入邮箱！",Toast.LENGTH_SHORT).show();
			return;
		}
		
		phone = ((EditText)findViewById(R.id.edt_phone)).getText().toString();
		if (phone.equals(""))
		{
			Toast.makeText(this,"请输入手机号码！",Toast.LENGTH_SHORT).show();
			return;
		}
		// A non-empty phone must also pass zh_MobileMacherUtils.isMobileNO.
		if (!zh_MobileMacherUtils.isMobileNO(phone))
		{
			Toast.makeText(this,"请输入正确手机号！",Toast.LENGTH_SHORT).show();
			return;
		}
		
		birthday = ((TextView)findViewById(R.id.tv_birthday)).getText().toString();
		if (birthday.equals(""))
		{
			Toast.makeText(this,"请输入生日！",Toast.LENGTH_SHORT).show();
			return;
		}
		RadioGroup radioGroupSex = (RadioGroup)findViewById(R.id.radioGroupSex);
		// Defaults to "男" unless radio0 is checked, so a group with nothing checked also sends
		// "男".
		sex ="男";
		if (radioGroupSex.getCheckedRadioButtonId()==R.id.radio0)
		{
			sex = "女";
		}
		
		// These keys are the form field names the server receives, so renaming them changes the
		// request.
		RequestParams rp = new RequestParams();
		rp.put("nickname", nickname);
		rp.put("sex", sex);
		rp.put("Email", email);
		rp.put("phone", phone);
		rp.put("bithday", birthday);
		
		new HttpUtils().post(this,"UpdateUser", rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int states = ret.getInt("ReturnStates");
					String msg = ret.getString("ReturnResult");
					// Only status 0 updates UserInfo and finishes with RESULT_OK, which lets the
					// calling screen refresh. The ReturnResult toast below is shown for every
					// reply that parses, success or not.
					if(states == 0){
						UserInfo.nickname = nickname;
						UserInfo.email = email;
						UserInfo.birthday = birthday;
						UserInfo.phone = phone;
						UserInfo.sex = sex;
						setResult(RESULT_OK);
						finish();
					}
					Toast.makeText(UserInfoDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// A malformed reply, or one missing either key, is only logged. The screen
					// stays open and no message is shown.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// A network failure is only logged. The user gets no toast.
				error.printStackTrace();
			}
			
			@Override
			public void onStart() {
				
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		switch (id){
		case DATE_DIALOG_ID:
			// The picker opens at today's date, not at the birthday already shown.
			Time t = new Time(); t.setToNow();
			mYear = t.year; mMonth = t.month;mDay = t.monthDay;
			return new DatePickerDialog(this, mDateSetListener,mYear, mMonth, mDay);
		}
		return null;
	}
	
	/**
	 * Writes the date as year-month-day, padding month and day to two digits. For example, mYear
	 * 1990, mMonth 2, mDay 5 gives "1990-03-05"; the +1 turns the zero-based month 2 into 03.
	 */
	private void updateDateDisplay() {
		((TextView)findViewById(R.id.tv_birthday)).setText(
		new StringBuilder()
			.append(mYear).append("-")
			.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
			.append((mDay < 10) ? "0" + mDay : mDay));
	}
}
