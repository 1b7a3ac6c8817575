/*
 * Robolectric tests for the registration steps. The name step needs a name, a birthdate from a
 * date dialog and a sex, in that order, before it saves them to the user and starts the photo
 * step. The photo step takes a picture through the image picker's camera cell, shows it for
 * cropping and uploads a square image as the user's picture. Opened with type "change_xiehou", it
 * uploads the photo to a separate field instead. The photo screen is paused while the picker is in
 * front and resumed afterwards, which is when the picked photo arrives.
 */
package com.sun.tuituizu.register;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.activity.ImagesGridActivity;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import server.Rec;
import server.Server;

@RunWith(AppTestRunner.class)
public class RegisterStepsTest {
	/**
	 * The reset runs before and after each test, so every test starts from a reset Session
	 * whatever ran before it.
	 */
	@Before
	@After
	public void reset() {
		Session.reset();
	}

	@Test
	public void namesTheNewUserThenUploadsACroppedPhoto() throws Exception {
		Rec user = Session.loginAs("13800000002");
		RegisterNameActivity n = Robolectric.buildActivity(RegisterNameActivity.class).setup().get();
		((EditText) n.findViewById(R.id.edt_name)).setText("王五");
		n.findViewById(R.id.layout_birthdate).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).updateDate(1990, 2, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the queued work lets the dialog's callback write the date into the screen.
		Session.idle();
		assertEquals("1990-03-05", ((TextView) n.findViewById(R.id.tv_birthdate)).getText().toString());
		n.findViewById(R.id.btn_female).performClick();
		n.findViewById(R.id.btn_next).performClick();
		await(n::isFinishing);
		assertEquals("王五 女 1990-03-05", user.str("nickname") + " " + user.str("sex") + " " + user.str("birthday"));

		// The permissions are granted up front, so the select button goes straight to the picker
		// instead of asking for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<RegisterPhotoActivity> pc = Robolectric.buildActivity(RegisterPhotoActivity.class,
				shadowOf(n).getNextStartedActivity()).setup();
		RegisterPhotoActivity p = pc.get();
		p.findViewById(R.id.btn_select_pic).performClick();
		// The photo screen is paused while the picker is in front; resuming it later is what
		// delivers the picked photo.
		pc.pause();
		// the picker's camera cell; the camera writes a photo where the picker asked
		ImagesGridActivity g = Robolectric.buildActivity(ImagesGridActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		shadowOf((GridView) g.findViewById(com.renredex.imagepicker.R.id.gridview)).performItemClick(0);
		ShadowActivity.IntentForResult camera = shadowOf(g).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// A 600×400 red JPEG is written to the URI that the picker put in EXTRA_OUTPUT, just as a
		// camera app would.
		try (OutputStream o = g.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// An OK result from the camera makes the picker finish and pass the photo on.
		shadowOf(g).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(g.isFinishing());
		pc.resume();
		// The container gets a height once the photo is shown for cropping.
		await(() -> p.findViewById(R.id.container).getHeight() > 0);
		p.findViewById(R.id.btn_next).performClick();
		await(p::isFinishing);
		Rec file = Server.get().store.first("file", "path", user.str("personPic").replaceAll("^http://[^/]*", ""));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) file.get("data")));
		// The source was 600×400, so equal sides show that the crop made it square.
		assertEquals(img.getWidth(), img.getHeight());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	@Test
	public void nameStepAsksForEachMissingAnswerInTurn() {
		Rec user = Session.loginAs("13800000002");
		RegisterNameActivity n = Robolectric.buildActivity(RegisterNameActivity.class).setup().get();
		n.findViewById(R.id.btn_next).performClick();
		// With nothing filled in, the name is asked for first.
		assertEquals("请输入您的姓名！", toast());
		((EditText) n.findViewById(R.id.edt_name)).setText("王五");
		n.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入您的生日！", toast());
		n.findViewById(R.id.layout_birthdate).performClick();
		// Confirming the dialog without changes accepts its default date, so only the sex is still
		// missing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.idle();
		n.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择您的性别！", toast());
		// After the three refusals, the user's longinfo still reads 1.
		assertEquals(1, user.num("longinfo"));
	}

	@Test
	public void encounterPhotoGoesToItsOwnFieldAndLiftsTheLimit() throws Exception {
		Rec user = Session.loginAs("13800000002");
		ActivityController<RegisterPhotoActivity> pc = Robolectric.buildActivity(RegisterPhotoActivity.class,
				new Intent().putExtra("type", "change_xiehou")).setup();
		RegisterPhotoActivity p = pc.get();
		p.findViewById(R.id.btn_next).performClick();
		// Pressing next before any photo is chosen gives a toast and does not upload.
		assertEquals("请先编辑头像！", toast());
		File f = new File(p.getCacheDir(), "pick.jpg");
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		try (OutputStream o = new FileOutputStream(f)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		pc.pause();
		// Between pause and resume, the picker is told a 300×300 photo was taken, as the camera
		// would report it.
		AndroidImagePicker.getInstance().notifyPictureTakeComplete(f.getPath());
		pc.resume();
		await(() -> p.findViewById(R.id.container).getHeight() > 0);
		p.findViewById(R.id.btn_next).performClick();
		await(p::isFinishing);
		// The photo goes to personPic1 as an http URL, while personPic stays empty.
		assertTrue(user.str("personPic1").startsWith("http://"));
		assertEquals("", user.str("personPic"));
		// After this upload, UserInfo.islimited reads 1.
		assertEquals(1, UserInfo.islimited);
	}
}
