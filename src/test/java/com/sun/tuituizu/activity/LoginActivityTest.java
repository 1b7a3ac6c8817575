package com.sun.tuituizu.activity;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import server.Rec;
import server.Server;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {
	/**
	 * The one phone number used across the tests; each test starts from a reset session.
	 */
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
		// Moving focus into the captcha field makes the screen fetch an image code, after which
		// layout_verify is shown.
		edit(a, R.id.edt_verify).requestFocus();
		await(() -> a.findViewById(R.id.layout_verify).getVisibility() == View.VISIBLE);
		// The image code is read from the server's "img" record for this number.
		edit(a, R.id.edt_verify).setText(Server.get().store.first("code", "mobile", mobile, "type", "img").str("code"));
		// Leaving the captcha field for the code field triggers the SMS step; tv_sendpasswd
		// becoming visible marks it as done.
		edit(a, R.id.edt_password).requestFocus();
		await(() -> a.findViewById(R.id.tv_sendpasswd).getVisibility() == View.VISIBLE);
		return Server.get().store.first("code", "mobile", mobile, "type", "sms").str("code");
	}

	@Test
	public void logsInWithPhoneAndSmsCodeAndRemembersTheUser() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String code = requestCode(a, MOBILE);
		// A wrong code is posted first, to check the refusal toast before the right code logs in.
		edit(a, R.id.edt_password).setText("000000");
		a.findViewById(R.id.btn_login).performClick();
		await(() -> toast().equals("验证码错误"));
		edit(a, R.id.edt_password).setText(code);
		a.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen with RESULT_OK and starts RegisterNameActivity.
		await(a::isFinishing);
		Rec user = Server.get().store.first("user", "mobile", MOBILE);
		assertEquals(user.str("id"), UserInfo.user_id);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(RegisterNameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The remembered user is stored in the local userInfo table as the number plus the
		// server's rapidCode as the password.
		try (SQLiteDatabase db = a.openOrCreateDatabase("tuituizu.db", 0, null);
				Cursor c = db.rawQuery("SELECT username, password FROM userInfo", null)) {
			c.moveToFirst();
			assertEquals(MOBILE + " " + user.str("rapidCode"), c.getString(0) + " " + c.getString(1));
		}
		// the next start logs the remembered user in with the number and the saved login code
		Session.reset();
		// After the statics are reset, running onCreate again replays start-up, and the wait shows
		// it logs in the same user from the saved row.
		Application app = RuntimeEnvironment.getApplication();
		((AppApplication) app).onCreate();
		await(UserInfo::isLogin);
		assertEquals(user.str("id"), UserInfo.user_id);
	}

	@Test
	public void knownPlatformUserLogsInWithQq() {
		Rec user = Session.loginAs(MOBILE);
		// Binds QQ id q1 to the user on the server; the reset then leaves only the platform
		// account.
		Server.get().store.add("bind", Rec.of("accountId", user.get("id"), "type", "QQ", "openId", "q1", "nickname", "小Q"));
		Session.reset();
		ShareSDK.getPlatform(QQ.NAME).getDb().put("userID", "q1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.img_login_qq).performClick();
		await(a::isFinishing);
		assertEquals(user.str("id"), UserInfo.user_id);
		// After the QQ login, qq2 holds the bound nickname.
		assertEquals("小Q", UserInfo.qq2);
	}

	/** Signs in with WeChat as a new user; answers the screen once it asks for a phone number. */
	private static LoginActivity newWechatUser(String openId) {
		Platform wx = ShareSDK.getPlatform(Wechat.NAME);
		wx.getDb().put("userID", openId);
		wx.getDb().put("nickname", "微信用户");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.img_login_weixin).performClick();
		// An unknown WeChat account turns the login button into "绑定手机" and hides the third-party
		// row, and nobody is logged in yet.
		await(() -> ((Button) a.findViewById(R.id.btn_login)).getText().toString().equals("绑定手机"));
		assertEquals(View.GONE, a.findViewById(R.id.layout_3rd_login).getVisibility());
		assertFalse(UserInfo.isLogin());
		return a;
	}

	@Test
	public void newPlatformUserBindsAPhoneNumberToLogIn() {
		LoginActivity a = newWechatUser("w1");
		String code = requestCode(a, MOBILE);
		edit(a, R.id.edt_password).setText("000000");
		a.findViewById(R.id.btn_login).performClick();
		await(() -> toast().equals("验证码错误"));
		// After a refused code, the loading layout is hidden again.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_loading).getVisibility());
		edit(a, R.id.edt_password).setText(code);
		a.findViewById(R.id.btn_login).performClick();
		await(a::isFinishing);
		Rec user = Server.get().store.first("user", "mobile", MOBILE);
		assertEquals(user.str("id"), UserInfo.user_id);
		// The new account takes the WeChat nickname.
		assertEquals("微信用户", user.str("nickname"));
	}

	@Test
	public void numberOfAnotherAccountOffersToLogInWithIt() {
		// The number is first given to another account.
		Rec other = Session.loginAs(MOBILE);
		Session.reset();
		LoginActivity a = newWechatUser("w2");
		edit(a, R.id.edt_password).setText(requestCode(a, MOBILE));
		a.findViewById(R.id.btn_login).performClick();
		// A valid code for that number opens a dialog; confirming it logs in as the number's
		// owner.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(a::isFinishing);
		assertEquals(other.str("id"), UserInfo.user_id);
		// Logging in as the other owner also drops the WeChat sign-in from the platform db.
		assertNull(ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
	}

	@Test
	public void unknownWeiboUserIsSentToRegistration() {
		ShareSDK.getPlatform(SinaWeibo.NAME).getDb().put("userID", "wb1");
		// On RegisterActivity, an unknown Weibo account starts RegisterActivity again and logs
		// nobody in.
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.img_login_sinaweibo).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(UserInfo.isLogin());
	}

	@Test
	public void refusesANumberOrCodeInTheWrongFormBeforePosting() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty number is refused locally.
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号！", toast());
		// Seven digits are too few for a phone number.
		edit(a, R.id.edt_username).setText("1380000");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入正确手机号！", toast());
		edit(a, R.id.edt_username).setText(MOBILE);
		// A code of "12ab" counts as no SMS code at all.
		edit(a, R.id.edt_password).setText("12ab");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入短信验证码！", toast());
		// Two characters fail the four-character captcha check, which runs when focus leaves the
		// field.
		edit(a, R.id.edt_verify).setText("12");
		edit(a, R.id.edt_password).requestFocus();
		assertEquals("请输入4位图形验证码！", toast());
		// No SMS code and no user exist, so every refusal happened before anything was posted.
		assertEquals(0, Server.get().store.count("code", "type", "sms") + Server.get().store.count("user"));
	}
}
