/*
 * Robolectric tests for how GeTuiIntentService handles what the push SDK hands it. push() wraps a
 * message or client id in an intent and runs the service once per call. Notification messages
 * raise the launcher badge, which badge() reads from the last broadcast. Transmit messages carry a
 * JSON type and id that choose which screen is started. A client id is sent to the server for the
 * logged-in user and kept in AppApplication.
 */
package com.sun.tuituizu.service;

import static com.sun.tuituizu.Session.await;
import static com.sun.tuituizu.tab.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.invitation.InvitationDetailActivity;
import com.sun.tuituizu.jieban.PersonInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.tab.HomeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

import server.Rec;

/** Pushes as Getui hands them to the app's push service. */
@RunWith(AppTestRunner.class)
public class GeTuiIntentServiceTest {
	@Before
	public void setUp() {
		// msgCount is static and would carry over from an earlier test, so it is zeroed before
		// each one.
		AppApplication.msgCount = 0;
	}

	@After
	public void tearDown() {
		Session.reset();
	}

	private static void push(String extra, Serializable value) {
		Intent intent = new Intent().putExtra(extra, value);
		// create() followed by startCommand(0, 1) delivers the intent through onStartCommand, the
		// way the system starts the service.
		Robolectric.buildService(GeTuiIntentService.class, intent).create().startCommand(0, 1);
	}

	/** The badge count the app last sent to the launcher. */
	private static int badge() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast counts. It gives -1 when that broadcast carries no badge count.
		return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
	}

	@Test
	public void aPushRaisesTheBadgeAndItsPayloadOpensTheScreenItsTypeNames() {
		// a launcher that shows badges
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		launcher.activityInfo.name = "BadgeReceiver";
		// With a receiver registered for the badge action, the app finds a launcher to send its
		// badge broadcast to.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
		Rec friend = HomeTest.user("小红");

		push(GTIntentService.EXTRA_MESSAGE, new GTNotificationMessage("新的结伴邀请"));
		push(GTIntentService.EXTRA_MESSAGE, new GTNotificationMessage("新的关注"));
		// Two notification messages in a row give a badge of 2.
		assertEquals(2, badge());
		// Type 8 with a user's id opens that user's profile, with the user looked up by id.
		push(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(("{\"type\":8,\"id\":\"" + friend.get("id") + "\"}").getBytes()));
		Intent profile = started(PersonInfo.class);
		assertEquals("小红", ((XiehouInfo) profile.getSerializableExtra("info")).getNickname());
		push(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage("{\"type\":5,\"id\":\"7\"}".getBytes()));
		// Type 5 opens the invitation detail, and the id goes in under "gid".
		assertEquals("7", started(InvitationDetailActivity.class).getStringExtra("gid"));
		// msgCount reads 0 at the end, although the badge showed 2 earlier.
		assertEquals(0, AppApplication.msgCount);
	}

	@Test
	public void theClientIdIsRegisteredWithTheServer() {
		Rec me = Session.loginAs("13800000051");
		// A client id arrives as a String extra rather than as a message.
		push(GTIntentService.EXTRA_CLIENT_ID, "cid-3f9a");
		// The server stores the id on the logged-in user's record, which happens asynchronously,
		// hence the wait.
		await(() -> me.str("cid").equals("cid-3f9a"));
		assertEquals("cid-3f9a", AppApplication.cid);
	}
}
