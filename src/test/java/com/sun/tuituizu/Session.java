package com.sun.tuituizu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.tab.MainTabActivity;
import com.valnevex.lib.baseworld.main.MainTabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import server.Rec;
import server.Server;

/** Test helper: the app's session (kept in statics across tests), waiting for the server, logging in. */
public class Session {
	/** Lets answers still on their way arrive, then drops the logged-in user, the chat login and the platforms' sign-ins. */
	public static void reset() {
		for (int i = 0; i < 10; i++) {
			sleep();
			idle();
		}
		UserInfo.user_id = "";
		UserInfo.birthday = "";
		UserInfo.platform = null;
		UserInfo.bind.clear();
		UserInfo.mLocationClient = null;
		EMChatManager.getInstance().logout(null);
		for (String p : new String[] {"SinaWeibo", "TencentWeibo", "QQ", "Wechat"}) ShareSDK.getPlatform(p).removeAccount(true);
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until done holds (answers of the server arrive there), then a little
	 * longer: the server's records change before its answer reaches the app.
	 */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			sleep();
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
		for (int i = 0; i < 5; i++) {
			sleep();
			idle();
		}
	}

	public static Rec sms(String mobile) {
		return Server.get().store.add("code", Rec.of("mobile", mobile, "type", "sms", "code", "246810"));
	}

	/** Logs in by SMS code through UserInfo.login (a new number gets an account) and answers the server's user. */
	public static Rec loginAs(String mobile) {
		sms(mobile);
		RequestParams rp = new RequestParams();
		rp.put("mobile", mobile);
		rp.put("code", "246810");
		UserInfo.login(RuntimeEnvironment.getApplication(), rp, null);
		await(UserInfo::isLogin);
		return Server.get().store.first("user", "mobile", mobile);
	}

	/** Starts the app as its launcher does: the main frame on its first tab. */
	public static MainTabActivity start() {
		MainTabActivity frame = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		idle();
		return frame;
	}

	/** Switches the frame to slot n, as the screens do, and answers the screen it shows. */
	public static Activity tab(MainTabActivity frame, int n) {
		MainTabHelper.getInstance().changeVIew(n);
		idle();
		return frame.getLocalActivityManager().getCurrentActivity();
	}

	/** The text of the TextView with that id in the view or screen. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
