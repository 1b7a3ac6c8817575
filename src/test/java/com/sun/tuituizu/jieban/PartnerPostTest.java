/*
 * Covers creating a partner post and using its detail screen. The add test fills the form through
 * its choosers, a place screen, and an image picker fed by a fake media provider. It then saves
 * and checks the stored record and the list. Another test checks the order of the form's
 * validation toasts. The detail tests cover replies, praise, reporting and deleting an own post.
 * Each next screen comes from next, and results go back by calling onActivityResult directly, with
 * request codes 21 and 23.
 */
package com.sun.tuituizu.jieban;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.jieban.Partners.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.BaiduMapSelectPositonActivity;
import com.sun.tuituizu.tab.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.Rec;

/** Posting a partner trip (JiebanAddActivity) and a post's detail (JiebanDetailActivity). */
@RunWith(AppTestRunner.class)
public class PartnerPostTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** Pictures the gallery (MediaStore) holds. */
	private static void gallery(String... names) throws Exception {
		// The cursor supplies a file path in _data and a name in _display_name for each picture.
		MatrixCursor c = new MatrixCursor(new String[] {"_data", "_display_name"});
		for (String n : names) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), n);
			try (FileOutputStream o = new FileOutputStream(f)) {
				// Each file holds a real 40x40 JPEG rather than empty bytes.
				Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
			c.addRow(new Object[] {f.getPath(), n});
		}
		// Every query, whatever its URI or selection, returns the same cursor, and every other
		// operation does nothing.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				return c;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	private static void type(Activity a, int id, String text) {
		// Focus moves to the field before text is written, as when a user types into it.
		shadowOf(a).setCurrentFocus(a.findViewById(id));
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void pick(Activity a, int id, String choice) {
		// Clicks the field to open its chooser, then taps the entry with the given label.
		a.findViewById(id).performClick();
		tap(choice);
	}

	@Test
	public void postsATripWithPicturesAndShowsItFirstInTheList() throws Exception {
		Rec me = Session.loginAs("13800000061");
		gallery("a.jpg", "b.jpg");
		// Storage and camera permissions are granted before any screen that might ask for them
		// opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		MainTabActivity frame = Session.start();
		JiebanListActivity list = (JiebanListActivity) Session.tab(frame, 12);
		list.findViewById(R.id.btn_modify).performClick();
		JiebanAddActivity a = next(JiebanAddActivity.class);
		type(a, R.id.tv_startplace, "北京");
		a.findViewById(R.id.iv_endplace).performClick();
		BaiduMapSelectPositonActivity place = next(BaiduMapSelectPositonActivity.class);
		type(place, R.id.edt_name, "大理");
		place.findViewById(R.id.btn_ok).performClick();
		// The place screen's result is handed back with GET_ADDRESS; this is how 大理 reaches the
		// end place field.
		a.onActivityResult(JiebanAddActivity.GET_ADDRESS, Activity.RESULT_OK, shadowOf(place).getResultIntent());
		pick(a, R.id.layout_starttime, "确定");
		pick(a, R.id.layout_endtime, "确定");
		pick(a, R.id.layout_amount, "3");
		pick(a, R.id.layout_sex, "仅限女性");
		pick(a, R.id.layout_chuxing, "火车");
		pick(a, R.id.layout_fee, "我支付");
		type(a, R.id.edt_content, "五月一起去大理");
		// Item 0 of the form's image grid opens the picker.
		shadowOf((GridView) a.findViewById(R.id.imageList)).performItemClick(0);
		ImagesGridActivity g = next(ImagesGridActivity.class);
		GridView grid = (GridView) g.findViewById(com.renredex.imagepicker.R.id.gridview);
		// Picking grid items 1 and 2 leaves the form's grid with three entries, while pics in the
		// store holds just the two pictures.
		shadowOf(grid).performItemClick(1);
		shadowOf(grid).performItemClick(2);
		g.findViewById(com.renredex.imagepicker.R.id.btn_ok).performClick();
		assertEquals(3, ((GridView) a.findViewById(R.id.imageList)).getAdapter().getCount());
		a.findViewById(R.id.btn_save).performClick();
		await(a::isFinishing);
		assertEquals("发布成功", toast());
		Rec p = db().first("psm", "type", "partner");
		// The stored post holds the choices as numbers: for 3 people, 仅限女性, 火车 and 我支付, it stores
		// tripnumber 3, sex 2, triptype 1 and charge 1.
		assertEquals(me.str("id") + " 北京-大理 3 2 1 1 2", p.str("accountId") + " " + p.str("startplace") + "-" + p.str("endplace")
				+ " " + p.str("tripnumber") + " " + p.str("sex") + " " + p.str("triptype") + " " + p.str("charge") + " " + ((List<?>) p.get("pics")).size());
		// With request code 21 and the add screen's result, the list shows the new post at row 0.
		list.onActivityResult(21, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("五月一起去大理 仅限女性", texts(row(list(list, R.id.jieban_list_view), 0), R.id.tv_content, R.id.tv_sex));
	}

	@Test
	public void refusesAMissingFieldOrASensitiveWordWithTheScreensMessage() {
		Session.loginAs("13800000061");
		JiebanAddActivity a = Robolectric.buildActivity(JiebanAddActivity.class).setup().get();
		String[] said = {"选择出发地！", "选择目的地！", "选择出发时间！", "选择结束时间！", "请输入内容！", "抱歉，您提交的内容里包含了敏感词汇，请修改后重新上传"};
		// Each save click shows the message for the first problem still open, then fill[i] fixes
		// only that one. For example, after 选择出发地！ the start place is typed and the next click
		// reports the end place.
		Runnable[] fill = {() -> type(a, R.id.tv_startplace, "北京"), () -> type(a, R.id.tv_endplace, "大理"),
				() -> pick(a, R.id.layout_starttime, "确定"), () -> pick(a, R.id.layout_endtime, "确定"),
				() -> type(a, R.id.edt_content, "顺路出售枪支"), () -> {}};
		for (int i = 0; i < said.length; i++) {
			a.findViewById(R.id.btn_save).performClick();
			assertEquals(said[i], toast());
			fill[i].run();
		}
		// None of the six refused saves stores a post or closes the screen.
		assertEquals(0, db().count("psm"));
		assertFalse(a.isFinishing());
	}

	private static JiebanDetailActivity openFromList(JiebanListActivity list, int i) {
		ListView lv = list(list, R.id.jieban_list_view);
		// The loop waits until row i has loaded, then waits for the started Intent, before
		// building the detail screen.
		await(() -> rows(lv) > i);
		row(lv, i).findViewById(R.id.layout_detail).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(JiebanDetailActivity.class);
	}

	@Test
	public void detailAddsAndDeletesRepliesPraisesAndReportsAndTellsTheList() {
		Rec her = user("小红", "女"), me = Session.loginAs("13800000062");
		Rec p = post(her, "成都", "拉萨", "川藏线自驾");
		// One reply by the author is seeded, so the detail opens with a single child in
		// layout_reply.
		db().add("reply", Rec.of("itemId", p.get("id"), "accountId", her.get("id"), "content", "欢迎"));
		JiebanListActivity list = Robolectric.buildActivity(JiebanListActivity.class).setup().get();
		JiebanDetailActivity d = openFromList(list, 0);
		LinearLayout replies = (LinearLayout) d.findViewById(R.id.layout_reply);
		assertEquals(1, replies.getChildCount());
		replies.getChildAt(0).performLongClick();
		// Long-pressing another user's reply opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		d.findViewById(R.id.btn_ok).performClick();
		// An empty comment is refused with a toast.
		assertEquals("请输入留言内容！", toast());
		shadowOf(d).setCurrentFocus(d.findViewById(R.id.edt_comment));
		((EditText) d.findViewById(R.id.edt_comment)).setText("带我一个");
		d.findViewById(R.id.btn_ok).performClick();
		await(() -> replies.getChildCount() == 2);
		assertEquals("2", texts(d, R.id.tv_comments));
		// The reply just added is mine, so its long-press offers 删除.
		replies.getChildAt(1).performLongClick();
		tap("删除");
		await(() -> replies.getChildCount() == 1);
		assertEquals(1, db().count("reply"));

		d.findViewById(R.id.layout_praise).performClick();
		await(() -> "1".equals(texts(d, R.id.tv_praise)));
		// The praise list names the praising user followed by the count of 1.
		assertEquals(me.str("nickname") + "、等1人感兴趣", texts(d, R.id.tv_praise_list));
		d.findViewById(R.id.layout_btn_report).performClick();
		tap("有害信息");
		await(() -> db().count("report", "reportedId", her.get("id"), "words", "有害信息") == 1);

		d.onBackPressed();
		// Back press leaves a result that, passed with code 23, updates the list row to 1 praise
		// and 1 comment, the seeded reply being the one left.
		list.onActivityResult(23, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals("1 1", texts(row(list(list, R.id.jieban_list_view), 0), R.id.tv_praise, R.id.tv_comments));
	}

	@Test
	public void deletesOwnPostFromItsDetailAndTheListDropsIt() {
		Rec me = Session.loginAs("13800000063");
		post(user("小红", "女"), "成都", "拉萨", "她的");
		post(me, "成都", "稻城", "我的");
		JiebanListActivity list = Robolectric.buildActivity(JiebanListActivity.class).setup().get();
		JiebanDetailActivity d = openFromList(list, 0);
		// Row 0 is my own post because it is the newest, so the report slot reads 删除.
		assertEquals("删除", texts(d, R.id.tv_report));
		d.findViewById(R.id.layout_btn_report).performClick();
		tap("确定");
		await(d::isFinishing);
		// Only her post remains in the store.
		assertEquals("她的", db().first("psm").str("content"));
		// Passing the detail's result with code 23 makes the list drop the deleted row.
		list.onActivityResult(23, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		ListView lv = list(list, R.id.jieban_list_view);
		assertEquals(1, rows(lv));
		assertEquals("她的", text(row(lv, 0), R.id.tv_content));
	}
}
