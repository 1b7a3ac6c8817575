package com.sun.tuituizu.activity;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.register.RegisterNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Rec;
import server.Server;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {
	static final String MOBILE = "13800000001";

	@Before
	@After
	public void reset() {
		Session.reset();
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Types the number, fetches the captcha, types it and has the SMS code sent; answers the code. */
	static String requestCode(LoginActivity a, String mobile) {
		edit(a, R.id.edt_username).setText(mobile);
		edit(a, R.id.edt_verify).requestFocus();
		await(() -> a.findViewById(R.id.layout_verify).getVisibility() == View.VISIBLE);
		edit(a, R.id.edt_verify).setText(Server.get().store.first("code", "mobile", mobile, "type", "img").str("code"));
		edit(a, R.id.edt_password).requestFocus();
		await(() -> a.findViewById(R.id.tv_sendpasswd).getVisibility() == View.VISIBLE);
		return Server.get().store.first("code", "mobile", mobile, "type", "sms").str("code");
	}

	@Test
	public void logsInWithPhoneAndSmsCodeAndRemembersTheUser() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String code = requestCode(a, MOBILE);
		edit(a, R.id.edt_password).setText("000000");
		a.findViewById(R.id.btn_login).performClick();
		await(() -> toast().equals("验证码错误"));
		edit(a, R.id.edt_password).setText(code);
		a.findViewById(R.id.btn_login).performClick();
		await(a::isFinishing);
		Rec user = Server.get().store.first("user", "mobile", MOBILE);
		assertEquals(user.str("id"), UserInfo.user_id);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(RegisterNameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		try (SQLiteDatabase db = a.openOrCreateDatabase("tuituizu.db", 0, null);
				Cursor c = db.rawQuery("SELECT username, password FROM userInfo", null)) {
			c.moveToFirst();
			assertEquals(MOBILE + " " + user.str("rapidCode"), c.getString(0) + " " + c.getString(1));
		}
		// the next start logs the remembered user in with the number and the saved login code
		Session.reset();
		Application app = RuntimeEnvironment.getApplication();
		((AppApplication) app).onCreate();
		await(UserInfo::isLogin);
		assertEquals(user.str("id"), UserInfo.user_id);
	}
}
