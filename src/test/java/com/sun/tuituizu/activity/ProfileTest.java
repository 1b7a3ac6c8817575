/*
 * Robolectric tests for the profile editor and the user agreement, run against the in-process
 * server. Each test logs in through Session, builds the activity and types or clicks into its
 * views. It then checks the stored user record, the static UserInfo fields, toasts and the
 * activity's result. Session.reset runs on both sides of every test, so a login or a finished
 * screen never carries over.
 */
package com.sun.tuituizu.activity;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import server.Rec;

/** Editing the profile (UserInfoDetailActivity) and reading the user agreement (XieyiActivity). */
@RunWith(AppTestRunner.class)
public class ProfileTest {
	/**
	 * Running reset before as well as after means a test starts from a clean session even when
	 * whatever ran earlier did not clean up.
	 */
	@Before
	@After
	public void reset() {
		Session.reset();
	}

	/**
	 * Types through setText, so any listeners on the field see the change just as they would for
	 * typed input.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void editsTheProfile() {
		Rec user = Session.loginAs("13800000004");
		// The screen is filled from the logged-in user, which is why the phone field already holds
		// the login number.
		UserInfoDetailActivity a = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
		assertEquals("13800000004", ((TextView) a.findViewById(R.id.edt_phone)).getText().toString());
		type(a, R.id.edt_nickname, "赵六");
		type(a, R.id.edt_email, "zl@example.com");
		a.findViewById(R.id.tv_birthday).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 10 is November and the saved birthday reads
		// 1992-11-20.
		d.updateDate(1992, 10, 20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling here lets the dialog's date reach tv_birthday before the next clicks.
		Session.idle();
		// Choosing radio0 is what stores sex as 女 in the assertion below.
		a.findViewById(R.id.radio0).performClick();
		a.findViewById(R.id.btn_save).performClick();
		// Saving goes through the server, so the test polls until the activity finishes and only
		// then reads the record.
		await(a::isFinishing);
		assertEquals("赵六 zl@example.com 1992-11-20 女", user.str("nickname") + " " + user.str("email") + " "
				+ user.str("birthday") + " " + user.str("sex"));
		assertEquals("赵六", UserInfo.nickname);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void refusesEmptyOrBadFieldsAndKeepsTheProfileOnARefusal() {
		Session.loginAs("13800000004");
		UserInfoDetailActivity a = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
		// Each row holds nickname, email, phone and the expected toast. The checks run in that
		// order, and the birthday comes last: the fifth row is valid in all three fields but has
		// no birthday yet.
		String[][] cases = {{"", "a@b.cn", "13800000004", "请输入昵称！"}, {"赵六", "", "13800000004", "请输入邮箱！"},
				{"赵六", "a@b.cn", "", "请输入手机号码！"}, {"赵六", "a@b.cn", "1380000", "请输入正确手机号！"},
				{"赵六", "a@b.cn", "13800000004", "请输入生日！"}};
		for (String[] c : cases) {
			type(a, R.id.edt_nickname, c[0]);
			type(a, R.id.edt_email, c[1]);
			type(a, R.id.edt_phone, c[2]);
			a.findViewById(R.id.btn_save).performClick();
			assertEquals(c[3], toast());
		}
		((TextView) a.findViewById(R.id.tv_birthday)).setText("1992-11-20");
		// No user has this phone, so the server answers 用户不存在. The screen stays open and
		// UserInfo.phone keeps the logged-in number.
		type(a, R.id.edt_phone, "13900000000");
		a.findViewById(R.id.btn_save).performClick();
		await(() -> toast().equals("用户不存在"));
		assertFalse(a.isFinishing());
		assertEquals("13800000004", UserInfo.phone);
	}

	@Test
	public void readsTheUserAgreementFromTheLoginScreen() throws Exception {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		l.findViewById(R.id.layout_xieyi).performClick();
		// The login screen does not start the agreement screen itself, so it is built from the
		// intent that was recorded.
		XieyiActivity x = Robolectric.buildActivity(XieyiActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) x.findViewById(R.id.webView1)).getLastLoadedUrl();
		try (InputStream in = x.getAssets().open(url.replace("file:///android_asset/", ""))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
		}
		x.findViewById(R.id.app_back).performClick();
		assertTrue(x.isFinishing());
	}
}
