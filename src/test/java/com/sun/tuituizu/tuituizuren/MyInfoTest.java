/*
 * Tests the profile screen against the in-process server by saving each kind of input it offers:
 * text dialogs, action sheets, an alert picker, a city picker result and inline boxes that a
 * button toggles. After each save it checks the stored user record and the static UserInfo fields.
 * open() logs in and waits for the nickname in the title, and input() and pick() wrap the dialog
 * and sheet steps. The other tests cover refused values, album upload and delete, and the head
 * viewer leading to a head change.
 */
package com.sun.tuituizu.tuituizuren;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.tab.MyTabTest.name;
import static com.sun.tuituizu.tab.MyTabTest.sheet;
import static com.sun.tuituizu.tab.MyTabTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renredex.imagepicker.AndroidImagePicker;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.tab.MyTabTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import server.Rec;
import server.Server;

/** My profile (MyInfoActivity): each kind of field saved, the refusals, the album and the head. */
@RunWith(AppTestRunner.class)
public class MyInfoTest {
	/**
	 * Both fields are set by open(), which each test calls first.
	 */
	private Rec me;
	private MyInfoActivity a;

	@After
	public void tearDown() {
		Session.reset();
	}

	/** Logged in, my profile as the mine tab opens it. */
	private void open() {
		me = Session.loginAs("13800000041");
		a = Robolectric.buildActivity(MyInfoActivity.class, new Intent().putExtra("user_id", me.str("id"))).setup().get();
		// The title showing the nickname marks the profile data as loaded.
		await(() -> text(R.id.tv_list_title).equals(me.str("nickname")));
	}

	private String text(int id) {
		return Session.text(a, id);
	}

	/** Types into a field's input dialog and confirms; answers the dialog. */
	private Dialog input(int field, String value) {
		a.findViewById(field).performClick();
		// The newest dialog is the field's input; the first child of its content frame is the edit
		// box.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) ((FrameLayout) d.findViewById(R.id.layout_content)).getChildAt(0)).setText(value);
		d.findViewById(R.id.btn_positive).performClick();
		// Returned so a caller can check the dialog stays open after a refusal.
		return d;
	}

	/** Picks the option at index from a field's action sheet. */
	private void pick(int field, int index) {
		a.findViewById(field).performClick();
		sheet(index);
	}

	@Test
	public void savesEachKindOfField() {
		open();
		input(R.id.tv_nickname, "看海的人");
		// Each save is awaited on the stored user record, since it arrives after a request.
		await(() -> me.str("nickname").equals("看海的人"));
		pick(R.id.tv_sex, 1);
		await(() -> me.str("sex").equals("女"));
		a.findViewById(R.id.tv_highs).performClick();
		// Confirming the height dialog untouched stores its preselected range.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> me.str("highs").equals("150厘米~180厘米"));
		a.findViewById(R.id.tv_address).performClick();
		// The address opens the city picker for a result, and its city extra is passed back by
		// hand.
		ShadowActivity.IntentForResult city = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("CityPickerActivity", name(city.intent));
		shadowOf(a).receiveResult(city.intent, Activity.RESULT_OK, new Intent().putExtra("city", "杭州"));
		await(() -> me.str("address").equals("杭州"));
		// The first btn_modify1 click opens the signature for editing, and the second saves it to
		// UserInfo.qianming and the store.
		a.findViewById(R.id.btn_modify1).performClick();
		((EditText) a.findViewById(R.id.tv_xuanyan)).setText("一起去看海");
		a.findViewById(R.id.btn_modify1).performClick();
		await(() -> "一起去看海".equals(UserInfo.qianming));
		assertEquals("一起去看海", me.str("qianming"));
		assertEquals("看海的人 女 杭州 编辑", text(R.id.tv_nickname) + " " + text(R.id.tv_sex) + " " + text(R.id.tv_address) + " " + text(R.id.btn_modify1));
		assertEquals("看海的人", UserInfo.nickname);
	}

	@Test
	public void refusesABadPhoneOrQqASensitiveWordAndCapsTheNickname() {
		open();
		// Each case gives a field id name, a refused value and the expected toast: a 7-digit
		// phone, a 12-digit QQ number and a text with a blocked word.
		String[][] cases = {{"tv_phone", "1380000", "请输入正确的手机号码！"}, {"tv_QQ", "123456789012", "请输入正确的QQ号！"},
				{"tv_weixin", "赌博123", "抱歉，您提交的内容里包含了敏感词汇，请修改后重新上传"}};
		for (String[] c : cases) {
			// Resolves the id by name from the app's resources at run time.
			Dialog d = input(a.getResources().getIdentifier(c[0], "id", a.getPackageName()), c[1]);
			assertEquals(c[2], toast());
			// A refusal keeps the dialog open, so the test dismisses it itself.
			assertTrue(d.isShowing());
			d.dismiss();
		}
		// A 15-character nickname is stored cut to its first 13.
		input(R.id.tv_nickname, "一二三四五六七八九十一二三四五");
		await(() -> me.str("nickname").equals("一二三四五六七八九十一二三"));
		a.findViewById(R.id.btn_modify_nxdb).performClick();
		((EditText) a.findViewById(R.id.tv_nxdb)).setText("代开发票");
		a.findViewById(R.id.btn_modify_nxdb).performClick();
		// The button stays at save, because the blocked text is not accepted.
		assertEquals("保存", text(R.id.btn_modify_nxdb));
		Session.idle();
		// None of the refused values reached the store: phone, qq and nxdb all stay empty.
		assertEquals("  ", me.str("phone") + " " + me.str("qq") + " " + me.str("nxdb"));
	}

	@Test
	public void addsAndDeletesAlbumPhotosAndChangesTheHead() throws Exception {
		open();
		a.findViewById(R.id.img_add_photo).performClick();
		assertEquals("ImagesGridActivity", name(shadowOf(a).getNextStartedActivity()));
		// A 200×150 JPEG is written to the cache and reported to the picker as taken, which
		// uploads it as an album photo.
		File f = new File(a.getCacheDir(), "album.jpg");
		try (OutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		AndroidImagePicker.getInstance().notifyPictureTakeComplete(f.getPath());
		LinearLayout photos = (LinearLayout) a.findViewById(R.id.layout_photos);
		// The photo row grows to two children, and the stored photo gets an http source.
		await(() -> photos.getChildCount() == 2);
		Rec photo = Server.get().store.first("photo", "accountId", me.get("id"));
		assertTrue(photo.str("photoSrc").startsWith("http://"));
		View thumb = photos.getChildAt(1);
		// A long press shows the delete icon, whose click removes the photo from the row and the
		// store.
		thumb.performLongClick();
		thumb.findViewById(R.id.iv_delete).performClick();
		await(() -> photos.getChildCount() == 1);
		assertEquals("删除成功 0", toast() + " " + Server.get().store.count("photo"));

		// the head viewer: a tap closes it and opens the head change; its new head stays on the next save
		a.findViewById(R.id.img_head).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		Session.idle();
		View image = viewer.findViewById(R.id.view_pager).findViewById(R.id.image);
		// A touch on the image, followed by 500 ms of looper time, closes the viewer and starts
		// the head change for a result.
		touch(image, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(viewer.isShowing());
		ShadowActivity.IntentForResult head = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("change_head", head.intent.getStringExtra("type"));
		// The new head URL is set on UserInfo before the result returns; the next save, of the
		// degree, writes it to personPic.
		UserInfo.personPic = Server.get().url() + "head.jpg";
		shadowOf(a).receiveResult(head.intent, Activity.RESULT_OK, null);
		pick(R.id.tv_degree, 5);
		await(() -> me.str("degree").equals("本科"));
		assertEquals(Server.get().url() + "head.jpg", me.str("personPic"));
	}
}
