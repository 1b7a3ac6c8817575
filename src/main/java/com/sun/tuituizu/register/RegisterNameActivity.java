/*
 * Collects the nickname, birth date and sex for a new registration and posts them to
 * "mobile/account/updateNickname". On success it moves on to RegisterPhotoActivity. The name field
 * is filtered as it is typed, the birth date comes from a date picker, and the two sex buttons
 * share the mSex state that saveInfo validates.
 */
package com.sun.tuituizu.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.component.DateTimePickDialogUtil;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.StringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays null until the picker returns a date in yyyy-MM-dd form; saveInfo refuses to post
	 * while it is null.
	 */
	private String mBirthDate;
	/**
	 * 0 means nothing chosen, 1 means male and 2 means female; any other value draws both buttons
	 * unselected.
	 */
	private int mSex = 0;
	
	private EditText edtName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_name_activity);
		
		findViewById(R.id.layout_birthdate).setOnClickListener(this);
		findViewById(R.id.app_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_male).setOnClickListener(this);
		findViewById(R.id.btn_female).setOnClickListener(this);
		// Starts with no sex chosen, so both buttons show their normal images.
		setSex(mSex);
		
		edtName = (EditText)findViewById(R.id.edt_name);
		edtName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Writing the filtered text back fires this listener again, and that pass stops
				// once the text matches its filtered form. The cursor is then moved to the end,
				// because setText places it at the start.
				String str = edtName.getText().toString();
				String afterFilter = StringUtils.filter(str.toString());
				if (!str.equals(afterFilter)) {
                    edtName.setText(afterFilter);
                    edtName.setSelection(afterFilter.length());
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_back:
				onBackPressed();
				break;
			case R.id.btn_male:
				setSex(1);
				break;
			case R.id.btn_female:
				setSex(2);
				break;
			case R.id.layout_birthdate:
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, null);
			    Date date = new Date();
			    dateTimePicKDialog.setFormatDate("yyyy-MM-dd");
			    dateTimePicKDialog.dateTimePickDialog(1, new DateTimePickDialogUtil.OnDateTimePickListener() {
					@Override
					public void completed(String datetime) {
						TextView txtBirth = (TextView) findViewById(R.id.tv_birthdate);
						txtBirth.setText(datetime);
						mBirthDate = datetime;
					}
				}, null);
				break;
			case R.id.btn_next:
				saveInfo();
				break;
		}
	}
	
	/**
	 * Each branch sets the images of both buttons, so the result does not depend on the previous
	 * selection.
	 */
	private void setSex(int sex) {
		mSex = sex;
		if (mSex==1) {
			ImageButton btnMale = (ImageButton)findViewById(R.id.btn_male);
			btnMale.setImageResource(R.drawable.register_male_selected);
			btnMale = (ImageButton)findViewById(R.id.btn_female);
			btnMale.setImageResource(R.drawable.register_female_normal);
		}
		else if (mSex==2) {
			ImageButton btnFemale = (ImageButton)findViewById(R.id.btn_male);
			btnFemale.setImageResource(R.drawable.register_male_normal);
			btnFemale = (ImageButton)findViewById(R.id.btn_female);
			btnFemale.setImageResource(R.drawable.register_female_selected);
		}
		else {
			ImageButton btnFemale = (ImageButton)findViewById(R.id.btn_male);
			btnFemale.setImageResource(R.drawable.register_male_normal);
			btnFemale = (ImageButton)findViewById(R.id.btn_female);
			btnFemale.setImageResource(R.drawable.register_female_normal);
		}
	}
	
	/**
	 * Checks name, then birth date, then sex, and reports only the first missing item; nothing is
	 * posted until all three are present.
	 */
	private void saveInfo() {
		RequestParams rp = new RequestParams();
		rp.put("id",UserInfo.user_id);
		EditText name = (EditText) findViewById(R.id.edt_name);
		String nickname = name.getText().toString();
		if (nickname.equals("")) {
			Toast.makeText(this, "请输入您的姓名！", Toast.LENGTH_SHORT).show();
		}
		else if (mBirthDate==null) {
			Toast.makeText(this, "请输入您的生日！", Toast.LENGTH_SHORT).show();
		}
		else if (mSex==0) {
			Toast.makeText(this, "请选择您的性别！", Toast.LENGTH_SHORT).show();
		}
		else {
			// mSex is 1 or 2 here, so 1 maps to "男" (male) and every other value to "女" (female).
			String sex = "";
			if (mSex==1) {
				sex = "男";
			}
			else {
				sex = "女";
			}
			rp.put("nickname", nickname);
			rp.put("sex",sex);
			rp.put("Birthday",mBirthDate);
			
			HttpUtils hu = new HttpUtils();
			hu.post(this, "mobile/account/updateNickname", rp, new HttpUtils.HttpCompletionHandler(){

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						int errcode = obj.getInt("errcode");
						// A non-zero errcode, or a failure, leaves the user on this screen with no
						// message.
						if (errcode==0) {
							// Re-reads the field when the reply arrives rather than using the
							// posted value; RegisterPhotoActivity greets the user with it.
							UserInfo.nickname = ((EditText)findViewById(R.id.edt_name)).getText().toString();
							// Started without a "type" extra, so the photo screen shows its "开始邂逅"
							// label and saves the main profile picture.
							Intent intent = new Intent(RegisterNameActivity.this, RegisterPhotoActivity.class);
							startActivity(intent);
							// Finishing removes this step, so pressing back on the photo screen
							// does not return here.
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					error.printStackTrace();
				}
				
			});

		}
	}

	@Override
	public void __show() {
		
	}

}
