/*
 * Tests for the registration form. Each one fills the account, nickname and both password fields,
 * taps register, and then checks the toast and the user records in the server's store.
 */
package com.sun.tuituizu.activity;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.Rec;
import server.Server;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {
	/** Fills the form and taps register. */
	private static void register(RegisterActivity a, String... fields) {
		// The ids follow the same order as the fields argument, so callers must pass at least four
		// values. A fifth value, such as a case's expected message, is ignored.
		int[] ids = {R.id.edt_username, R.id.edt_nickname, R.id.edt_password1, R.id.edt_password2};
		for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(fields[i]);
		a.findViewById(R.id.btn_register).performClick();
	}

	@Test
	public void registersWithEmailNicknameAndPasswordTwice() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(a, "li@example.com", "小李", "pw123", "pw123");
		// Registration is asynchronous, so the test waits for the success toast before it reads
		// the store.
		await(() -> toast().equals("注册成功"));
		Rec user = Server.get().store.first("user", "username", "li@example.com");
		// The password comes back unchanged in the secret column.
		assertEquals("小李 pw123", user.str("nickname") + " " + user.str("secret"));
	}

	@Test
	public void refusesEachEmptyOrWrongFieldWithItsOwnMessage() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The checks run in order: empty account, malformed email, empty nickname, empty password,
		// then mismatched passwords. The last case differs only in letter case, so the comparison
		// is case-sensitive.
		String[][] cases = {
				{"", "小李", "pw", "pw", "请输入帐号！"},
				{"li@example", "小李", "pw", "pw", "请输入正确的email地址！"},
				{"li@example.com", "", "pw", "pw", "请输入昵称！"},
				{"li@example.com", "小李", "", "", "请输入密码！"},
				{"li@example.com", "小李", "pw", "pW", "两次输入密码不相同！"}};
		for (String[] c : cases) {
			register(a, c);
			assertEquals(c[4], toast());
		}
		// None of the refused forms reached the server.
		assertEquals(0, Server.get().store.count("user"));
	}

	@Test
	public void showsTheServersMessageForATakenAccount() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(a, "li@example.com", "小李", "pw", "pw");
		await(() -> toast().equals("注册成功"));
		// The same account with a different nickname is refused by the server, and its message is
		// shown as given.
		register(a, "li@example.com", "老李", "pw", "pw");
		await(() -> toast().equals("该帐号已注册"));
	}
}
