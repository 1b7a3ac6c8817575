package com.sun.tuituizu.activity;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import server.Rec;
import server.Server;

@RunWith(AppTestRunner.class)
public class BindActivityTest {
	@Before
	@After
	public void reset() {
		Session.reset();
	}

	private static String status(BindActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row and answers the dialog it opens. */
	private static AlertDialog tapForDialog(BindActivity a, int row) {
		// The previous latest dialog is kept so the wait can tell a newly opened dialog from one
		// left by an earlier step.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(row).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.idle();
	}

	private static BindActivity open() {
		BindActivity a = Robolectric.buildActivity(BindActivity.class).setup().get();
		// The screen counts as loaded once UserInfo.bind holds a QQ entry.
		await(() -> UserInfo.bind.containsKey(QQ.NAME));
		return a;
	}

	@Test
	public void bindsAndUnbindsQqAndBindsAPhoneNumber() {
		Rec user = Session.loginAs("13800000003");
		ShareSDK.getPlatform(QQ.NAME).getDb().put("userID", "q9");
		ShareSDK.getPlatform(QQ.NAME).getDb().put("nickname", "小Q");
		BindActivity a = open();
		assertEquals("未绑定", status(a, R.id.tv_status_qq));
		// Tapping an unbound row signs in with the faked QQ account and binds it; the row then
		// shows the platform nickname.
		a.findViewById(R.id.layout_qq).performClick();
		await(() -> status(a, R.id.tv_status_qq).equals("小Q"));
		// Tapping a bound row opens a dialog. Confirming it unbinds the account, and the user's
		// bind count on the server drops to 0.
		ok(tapForDialog(a, R.id.layout_qq));
		await(() -> status(a, R.id.tv_status_qq).equals("未绑定"));
		assertEquals(0, Server.get().store.count("bind", "accountId", user.get("id")));

		// With the stored number emptied, the phone row asks for a number instead of reporting
		// one.
		user.put("mobile", "");
		AlertDialog input = tapForDialog(a, R.id.layout_phone);
		((TextView) input.findViewById(R.id.edt_key)).setText("13900000009");
		ok(input);
		// A second dialog follows the input dialog, and it too must be confirmed before the number
		// is saved.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		await(() -> status(a, R.id.tv_status_phone).equals("13900000009"));
		assertEquals("13900000009", user.str("mobile"));
	}

	@Test
	public void phoneRowRefusesABadOrTakenNumberAndTellsABoundOne() {
		// First logs in as the owner of 13900000009 so the taken-number case has an owner, then
		// resets before logging in as the user under test.
		Session.loginAs("13900000009");
		Session.reset();
		Rec user = Session.loginAs("13800000003");
		BindActivity a = open();
		a.findViewById(R.id.layout_phone).performClick();
		// While a number is on record, tapping the phone row only shows it in a toast.
		await(() -> toast().equals("已绑定手机号13800000003"));
		user.put("mobile", "");
		// Each pair is the number to type and the toast it must produce: one number is rejected as
		// invalid, the other is already owned by another account.
		for (String[] c : new String[][] {{"14800000009", "手机号不合法，请重新输入！"}, {"13900000009", "该手机号已被绑定"}}) {
			AlertDialog input = tapForDialog(a, R.id.layout_phone);
			((TextView) input.findViewById(R.id.edt_key)).setText(c[0]);
			ok(input);
			// If a follow-up dialog opened it is confirmed as well; otherwise the refusal came
			// straight from the input dialog.
			if (ShadowAlertDialog.getLatestAlertDialog() != input) ok(ShadowAlertDialog.getLatestAlertDialog());
			await(() -> toast().equals(c[1]));
		}
		// Neither attempt stored a number.
		assertEquals("", user.str("mobile"));
	}

	@Test
	public void platformAccountOfAnotherUserIsRefused() {
		Rec other = Session.loginAs("13900000009");
		// On the server, QQ openId q9 is already bound to the other user.
		Server.get().store.add("bind", Rec.of("accountId", other.get("id"), "type", "QQ", "openId", "q9", "nickname", "小Q"));
		Session.reset();
		Session.loginAs("13800000003");
		ShareSDK.getPlatform(QQ.NAME).getDb().put("userID", "q9");
		BindActivity a = open();
		a.findViewById(R.id.layout_qq).performClick();
		await(() -> toast().equals("该帐号已绑定其他用户"));
		assertEquals("未绑定", status(a, R.id.tv_status_qq));
		// The refused sign-in also removes the QQ account from the platform db, so getUserId
		// answers null.
		assertNull(ShareSDK.getPlatform(QQ.NAME).getDb().getUserId());
	}
}
