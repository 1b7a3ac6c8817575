/*
 * Robolectric tests of the home screen that the main tab frame shows in slot 0, run against an
 * in-process server whose store each test seeds. The public static helpers register users, wait
 * for the wall to fill, open a tapped person's profile and find a started screen by class, so
 * other test classes can reuse them. Start-up behaviour depends on two shared-preference flags,
 * which introDone writes, and on the text of the server's update file record, which updateFile
 * replaces. tearDown resets the session and the version singleton so that no login or known update
 * carries into the next test.
 */
package com.sun.tuituizu.tab;

import static com.sun.tuituizu.Session.text;
import static com.sun.tuituizu.Session.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.activity.GuideActivity;
import com.sun.tuituizu.activity.HomeSearchActivity;
import com.sun.tuituizu.invitation.InvitationListActivity;
import com.sun.tuituizu.jieban.JiebanListActivity;
import com.sun.tuituizu.jieban.JiebanNearbyListActivity;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.model.VersionUtils;
import com.sun.tuituizu.updateapk.DownLoadApk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.Rec;
import server.Server;

/** The launcher's first screen: the wall of people, its switcher and search, and the start-up duties. */
@RunWith(AppTestRunner.class)
public class HomeTest {
	@After
	public void tearDown() {
		// Resetting the session first clears the login and app state left by the test that just
		// ran.
		Session.reset();
		// VersionUtils is reached through getInstance, so the value outlives a test; a version
		// left here would let a later test's await on it pass before that test's own check has
		// run.
		VersionUtils.getInstance().mLatestVersionUpdate = null;
	}

	/** A user as registered on the server: nickname, chat id and place. */
	public static Rec user(String nickname) {
		// Every user gets the same place, which the wall test reads back as the start of a row's
		// description, and a password built from the nickname, so nickname "A" gets password
		// "hx-A". The stored record is returned so callers can read its generated fields.
		return Server.get().store.add("user", Rec.of("nickname", nickname, "password", "hx-" + nickname, "address", "杭州",
				"birthday", "1995-05-01", "sex", "女"));
	}

	/** The home screen's wall once the server's page of people has arrived. */
	public static RecyclerView wall(MainTabActivity frame, int people) {
		RecyclerView wall = (RecyclerView) Session.tab(frame, 0).findViewById(R.id.recycler_view);
		// Both counts must match: the adapter can hold the page before the RecyclerView has laid
		// out its rows, and callers use getChildAt, which only sees laid-out rows. With people 2
		// it waits for two items and two children.
		await(() -> wall.getAdapter().getItemCount() == people && wall.getChildCount() == people);
		return wall;
	}

	/** Taps the person on the wall and answers the profile it opens. */
	public static JiebanXiehouDetailActivity openProfile(MainTabActivity frame, int person, int people) {
		wall(frame, people).getChildAt(person).performClick();
		// Robolectric records the start of the profile screen but does not launch it, so the
		// screen is built from the captured intent.
		return Robolectric.buildActivity(JiebanXiehouDetailActivity.class, started(JiebanXiehouDetailActivity.class)).setup().get();
	}

	/** Waits until the app starts a screen of the class, passing over others started before it. */
	public static Intent started(Class<? extends Activity> cls) {
		// A one-slot array lets the lambda store the match, because a lambda cannot assign a local
		// variable.
		Intent[] found = {null};
		await(() -> {
			// Each poll drains the application's queue of started intents until the wanted class
			// appears. Intents of other classes are consumed and dropped, and intents queued after
			// the match stay queued for later reads.
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}


	private static void introDone() {
		// commit writes synchronously, so both flags are stored before Session.start runs; with
		// them set, start-up skips GuideActivity and goes on to the update check.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("first", "yes").commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("PageFinish", Context.MODE_PRIVATE).edit().putBoolean("isFinish", true).commit();
	}

	private static void updateFile(String text) {
		// first must find the update file record already in the store, because put would fail on a
		// null result. The text is '#'-separated: a number that these tests do not check, the
		// version name, the package path, the release notes, and an optional fifth field that the
		// forced-update test sets to 1.
		Server.get().store.first("file", "path", "/app/updateapp/update.txt").put("text", text);
	}

	@Test
	public void theWallShowsThePeopleOnTheServerButNotTheViewer() {
		// The viewer logs in before the two users are added, so the wall holds exactly those two.
		Session.loginAs("13800000031");
		user("小红");
		user("小明");
		RecyclerView wall = wall(Session.start(), 2);
		// The user added last is shown first.
		assertEquals("小明", text(wall.getChildAt(0), R.id.tv_nickname));
		assertEquals("小红", text(wall.getChildAt(1), R.id.tv_nickname));
		// The description begins with the seeded place followed by two spaces.
		assertTrue(text(wall.getChildAt(0), R.id.tv_desc).startsWith("杭州  "));
	}

	@Test
	public void aPersonOpensTheProfileTheSwitcherChangesTheTabAndSearchOpensItsScreen() {
		user("小红");
		MainTabActivity frame = Session.start();
		// openProfile taps row 0 of a one-person wall and reads the name that the profile screen
		// shows.
		assertEquals("小红", ((TextView) openProfile(frame, 0, 1).findViewById(R.id.tv_name)).getText().toString());

		Activity home = Session.tab(frame, 0);
		home.findViewById(R.id.layout_search).performClick();
		// The search start is read from the home activity's own queue rather than from the
		// application queue that started drains.
		assertEquals(HomeSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The two arrays run in parallel: tapping button i must make tab class i the frame's
		// current activity.
		int[] buttons = {R.id.tv_jieban, R.id.tv_invite, R.id.tv_nearby};
		Class<?>[] tabs = {JiebanListActivity.class, InvitationListActivity.class, JiebanNearbyListActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Idling the main looper lets the posted tab switch finish before the current activity
			// is read.
			Session.idle();
			assertEquals(tabs[i], frame.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void startUpWarnsOfTheTestServerShowsTheIntroOnceThenOffersTheUpdate() {
		Session.start();
		// On the first start the test-server warning is the latest alert dialog.
		assertEquals("当前使用的服务器是测试服务器，如要发布，请联系管理员切换正式服务器！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Without introDone the first start opens the guide, and tapping its start button finishes
		// it.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started(GuideActivity.class)).setup().get();
		guide.findViewById(R.id.btn_start).performClick();
		assertTrue(guide.isFinishing());

		// The second start opens no screen, so tapping the guide evidently set the flags that
		// introDone sets directly. It shows the update dialog, which here has a visible "no"
		// button and can be cancelled because the seeded update is not forced.
		Session.start();
		await(() -> ShadowDialog.getLatestDialog() instanceof DownLoadApk && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("1.首页改版\n2.修复已知问题", text(d.getWindow().getDecorView(), R.id.tv_content));
		assertEquals(View.VISIBLE, d.findViewById(R.id.button_no).getVisibility());
		assertTrue(shadowOf(d).isCancelable());
	}

	@Test
	public void theUpdateFileOpensNoDialogForThisVersionAndAForcedUpdateCannotBeDismissed() {
		introDone();
		// The version in this text matches the app's own version, so no dialog appears.
		updateFile("241#2.2.27#/app/updateapp/update.apk#当前版本");
		Session.start();
		// The test waits until the check has recorded this version; otherwise the absence of a
		// dialog could mean the check had not run yet.
		await(() -> "2.2.27".equals(VersionUtils.getInstance().mLatestVersionUpdate));
		assertFalse(ShadowDialog.getLatestDialog() instanceof DownLoadApk);

		// A trailing field of 1 makes the update forced: the "no" button is gone and the dialog
		// cannot be cancelled.
		updateFile("242#2.2.28#/app/updateapp/update.apk#必须更新#1");
		Session.start();
		await(() -> ShadowDialog.getLatestDialog() instanceof DownLoadApk && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, d.findViewById(R.id.button_no).getVisibility());
		assertFalse(shadowOf(d).isCancelable());
		// The download reads its URL from this system property; here it points at a path with no
		// file, so tapping "yes" fails and the button shows the retry text.
		System.setProperty("tuituizu.apk", Server.get().url().replace("/tuituizu/", "/app/updateapp/missing.apk"));
		d.findViewById(R.id.button_yes).performClick();
		await(() -> ((Button) d.findViewById(R.id.button_yes)).getText().toString().equals("更新失败，请重试"));
	}

	@Test
	public void theDownloadFetchesThePackageFromTheServerAndChecksItBeforeInstalling() {
		introDone();
		// The base URL's "/tuituizu/" segment is replaced so the property points at the stored
		// package record.
		System.setProperty("tuituizu.apk", Server.get().url().replace("/tuituizu/", "/app/updateapp/update.apk"));
		Session.start();
		await(() -> ShadowDialog.getLatestDialog() instanceof DownLoadApk);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_yes).performClick();
		// Tapping "yes" closes the dialog while the download runs in the background.
		assertFalse(d.isShowing());
		File apk = new File(Environment.getExternalStorageDirectory(), "tuituzu.apk");
		// The expected size is the length of the stored record's text.
		long size = Server.get().store.first("file", "path", "/app/updateapp/update.apk").str("text").length();
		// The loop polls up to 250 times at 20 ms each, about five seconds, for the file to reach
		// full size.
		for (int i = 0; i < 250 && apk.length() != size; i++) sleep();
		assertEquals(size, apk.length());
		// After the package is fully written it is deleted, and no ACTION_VIEW install screen is
		// started, so the downloaded package does not pass the check made before installing.
		await(() -> !apk.exists());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// An interrupt is rethrown unchecked so the helper needs no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
