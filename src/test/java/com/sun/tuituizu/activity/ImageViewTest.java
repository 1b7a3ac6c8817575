package com.sun.tuituizu.activity;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.Session.toast;
import static com.sun.tuituizu.tab.MyTabTest.sheet;
import static com.sun.tuituizu.tab.MyTabTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.tuituizuren.PersonInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import server.Rec;
import server.Server;

/** The full-screen image viewer (ImageViewActivity) from a profile's photos: its page, zoom and saving. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/**
	 * Reads the X scale entry of the 3x3 image matrix, the value compared before and after
	 * zooming.
	 */
	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void opensAtTheTappedPhotoZoomsOnDoubleTapAndSavesOnLongPress() {
		Rec her = Session.loginAs("13900000091");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 160x120 PNG is enough to decode; both photos share the same bytes.
		Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		for (String pic : new String[] {"p1.png", "p2.png"}) {
			Server.get().store.add("file", Rec.of("path", "/" + pic, "type", "image/png", "data", png.toByteArray()));
			// photoSrc is the server URL with "tuituizu/" replaced by the file name, so each photo
			// points at its stored file path.
			Server.get().store.add("photo", Rec.of("accountId", her.get("id"), "photoSrc", Server.get().url().replace("tuituizu/", pic)));
		}
		PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class, new Intent().putExtra("user_id", her.str("id"))).setup().get();
		LinearLayout photos = (LinearLayout) p.findViewById(R.id.layout_photos);
		await(() -> photos.getChildCount() == 2);
		photos.getChildAt(1).findViewById(R.id.image).performClick();
		// The viewer is a dialog, so it is taken as the latest dialog right after the tap.
		Dialog viewer = ShadowDialog.getLatestDialog();
		Session.idle();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		// The viewer opens at index 1, the photo that was tapped.
		assertEquals(1, pager.getCurrentItem());
		// Pages are tagged with their index, which is how the current page's image is found.
		ImageView image = (ImageView) pager.findViewWithTag(1).findViewById(R.id.image);
		await(() -> image.getDrawable() != null);
		Session.idle();
		// The scale after fitting is the baseline for the zoom check.
		float fitted = scale(image);
		touch(image, 10);
		// Moving the looper on by 60 ms between the two taps keeps them close enough to count as a
		// double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		touch(image, 10);
		Session.idle();
		// A double tap triples the fitted scale, within 0.01.
		assertEquals(3 * fitted, scale(image), 0.01);

		touch(image, 1000);
		// The long press opens an action sheet, and its first entry saves the image.
		sheet(0);
		assertEquals("图片保存成功", toast());
		assertTrue(viewer.isShowing());
		// Saving leaves the viewer open and writes exactly one file under tuituizu on external
		// storage.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "tuituizu").list().length);
	}
}
