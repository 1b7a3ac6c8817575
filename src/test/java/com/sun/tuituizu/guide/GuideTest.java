/*
 * Tests for the tour-guide application. One test walks the form's checks one field at a time,
 * picks a profession from a popup, then submits three times. The first submission hits an
 * application already under review, the second hits an unreachable server, and the third succeeds
 * and is stored. The other test shows the result screen for a failed and for a passed application,
 * and where each button leads. The server store, BaseApplication.mDomain and UserInfo.isguide are
 * the shared state the tests change.
 */
package com.sun.tuituizu.guide;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.tab.MyTabTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import server.Rec;
import server.Server;

/** The tour-guide application (GuideRegisterActivity), each field checked, and its result screens. */
@RunWith(AppTestRunner.class)
public class GuideTest {
	@After
	public void tearDown() {
		// Clears the session after each test.
		Session.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void checksEachFieldInTurnThenSendsTheApplication() throws Exception {
		Rec me = Session.loginAs("13800000101");
		GuideRegisterActivity a = Robolectric.buildActivity(GuideRegisterActivity.class).setup().get();
		// Each step names the field to fill, the text to type and the toast expected after tapping
		// OK. The checks run in order: name, phone, phone format, WeChat account, ID number, ID
		// validity, profession. The first ID is refused and the one ending in x is accepted.
		Object[][] steps = {{0, "", "请输入姓名！"}, {R.id.edtName, "李导", "请输入联系电话！"}, {R.id.edtPhone, "2380000", "请输入正确手机号！"},
				{R.id.edtPhone, "13800000101", "请输入微信号！"}, {R.id.edtWxAccount, "lidao", "请输入身份证号码！"},
				{R.id.edtIdCard, "110105194912310021", "身份证无效，不是合法的身份证号码"}, {R.id.edtIdCard, "11010519491231002x", "请输入职业！"}};
		for (Object[] s : steps) {
			// A field id of 0 means nothing is typed, so the first tap goes in with an empty form.
			if ((int) s[0] != 0) type(a, (int) s[0], (String) s[1]);
			a.findViewById(R.id.btn_ok).performClick();
			assertEquals(s[2], toast());
		}
		a.findViewById(R.id.tvProfression).performClick();
		Session.idle();
		// The profession menu is a PopupWindow whose content is a ListView. Item 1 puts 司机 into
		// the field.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(menu).performItemClick(1);
		assertEquals("司机", ((TextView) a.findViewById(R.id.tvProfression)).getText().toString());
		Button ok = (Button) a.findViewById(R.id.btn_ok);
		// A guide record with mark 1 already exists, so the server answers that the application is
		// under review. The button becomes clickable again with its usual text.
		Server.get().store.add("guide", Rec.of("accountId", me.get("id"), "mark", 1));
		ok.performClick();
		await(ok::isClickable);
		assertEquals("申请正在审核中 提交申请", toast() + " " + ok.getText());
		Server.get().store.remove("guide", "accountId", me.get("id"));
		String domain = BaseApplication.mDomain;
		// Binding port 0 takes a free port, and the socket closes when the try block ends. The
		// domain then points at a port where nothing is listening, so the request fails with the
		// network error toast.
		try (ServerSocket closed = new ServerSocket(0)) {
			BaseApplication.mDomain = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		ok.performClick();
		await(ok::isClickable);
		// The domain is restored before the assertion, so a failing assert cannot leave the later
		// submit pointed at the dead port.
		BaseApplication.mDomain = domain;
		assertEquals("加载失败，请检查网络后重试 提交申请", toast() + " " + ok.getText());
		a.findViewById(R.id.btn_ok).performClick();
		// While the request runs, the button shows the processing text.
		assertEquals("后台处理中，请稍后...", ((Button) a.findViewById(R.id.btn_ok)).getText().toString());
		await(a::isFinishing);
		// Success sets UserInfo.isguide to 1. The stored ID ends in an upper-case X, although a
		// lower-case x was typed.
		assertEquals("申请已提交，请等待审核 1", toast() + " " + UserInfo.isguide);
		Rec g = Server.get().store.first("guide", "accountId", me.get("id"));
		assertEquals("李导 13800000101 lidao 11010519491231002X 司机 1", g.str("username") + " " + g.str("mobile") + " "
				+ g.str("weixinaccount") + " " + g.str("personCar") + " " + g.str("profession") + " " + g.str("mark"));
	}

	@Test
	public void resultScreenOffersToApplyAgainOrToBuyTickets() {
		String[] shown = new String[2];
		// Marks 2 and 3 land in shown[0] and shown[1]. Mark 2 is the failure screen, whose button
		// goes back to the form. Mark 3 is the success screen, whose button opens the ticket list.
		// Either button finishes GuideActivity.
		for (int mark = 2; mark <= 3; mark++) {
			UserInfo.isguide = mark;
			GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
			a.findViewById(R.id.btn_register).performClick();
			assertTrue(a.isFinishing());
			shown[mark - 2] = ((TextView) a.findViewById(R.id.tv_desc)).getText() + " " + ((Button) a.findViewById(R.id.btn_register)).getText()
					+ " " + name(shadowOf(a).getNextStartedActivity());
		}
		assertEquals("申请失败！ 重新申请 GuideRegisterActivity", shown[0]);
		assertEquals("申请成功！ 立即购票 TicketListActivity", shown[1]);
	}
}
