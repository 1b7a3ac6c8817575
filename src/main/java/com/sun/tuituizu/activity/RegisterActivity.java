/*
 * Registers a new account from a form, or logs in through Sina Weibo. register checks the fields
 * in a fixed order and shows a toast for the first failure only. Once they all pass, it hands them
 * to UserInfo.register with this activity as callback. On success the activity returns RESULT_OK
 * and closes; on failure it shows the server's message.
 */
package com.sun.tuituizu.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.interfaces.ILoginCallback;
import com.sun.tuituizu.model.EmailUtils;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, ILoginCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		

		((ImageView) findViewById(R.id.img_login_sinaweibo)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_login_tencentweibo)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_register)).setOnClickListener(this);
		
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_login_sinaweibo:
				// Platform login reports to the same onSuccess and onFailure as registration.
				UserInfo.loginByPlatform(this, ShareSDK.getPlatform(SinaWeibo.NAME), this);
				break;
			case R.id.btn_register:
				register();
				break;
		}
	}
	
	private void register() {
		String username  = ((EditText) findViewById(R.id.edt_username)).getText().toString();
		// Checks run in order: empty account, non-email account, empty nickname, empty password,
		// mismatched confirmation.
		if (username.equals("")){
			Toast.makeText(this, "请输入帐号！", Toast.LENGTH_SHORT).show();
		}else if(!EmailUtils.isEmail(username)){
			Toast.makeText(this, "请输入正确的email地址！", Toast.LENGTH_SHORT).show();
		}else{
			String nickname  = ((EditText) findViewById(R.id.edt_nickname)).getText().toString();
			if (nickname.equals("")){
				Toast.makeText(this, "请输入昵称！", Toast.LENGTH_SHORT).show();
			}else{
				String password1  = ((EditText) findViewById(R.id.edt_password1)).getText().toString();
				if (password1.equals("")){
					Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
				}else{
					String password2  = ((EditText) findViewById(R.id.edt_password2)).getText().toString();
					// Password1 is already known to be non-empty here, so an empty confirmation
					// fails this check.
					if (!password2.equals(password1)){
						Toast.makeText(this, "两次输入密码不相同！", Toast.LENGTH_SHORT).show();
					}else{
						RequestParams params = new RequestParams();
						params.put("username", username);
						params.put("nickname", nickname);
						params.put("password", password1);
						UserInfo.register(this, params,this);
					}
				}
			}
		}
	}

	@Override
	public void onSuccess(int type, String content) {
		// The type and content are ignored; RESULT_OK is all the caller receives.
		setResult(RESULT_OK);
		finish();
	}


	/**
	 * Returns the device id from TelephonyManager, or an empty string when it gives null.
	 */
	private String getImei(){
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null){
			imei = "";
		}
		return imei;
	}

	/** Shows the server's message; a registered account without a phone number also ends here. */
	@Override
	public void onFailure(int type, String errorMsg) {
		// Starts with the raw text so that a message which is not JSON, or has no "errmsg", is
		// shown unchanged.
		String msg = errorMsg;
		try {
			msg = new JSONObject(errorMsg).getString("errmsg");
		} catch (Exception e) {
			// not an answer of the server: the error text itself
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void __show() {
	}
}
