package com.sun.tuituizu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.tuituizu.model.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Rec;
import server.Server;

/** Test helper of the points screens: users with points, screens started as the app starts them. */
public class PointsKit {
	/** A user of the server that holds the given points to spend. */
	public static Rec user(String mobile, String nickname, int points) {
		Rec u = Server.get().store.add("user", Rec.of("mobile", mobile, "username", mobile, "nickname", nickname,
				"password", "hx" + mobile, "sex", "女", "personPic", "", "email", "", "qianming", "", "percent", "0", "yqcode", "1", "shengjifen", points, "yongjifen", 0, "zongjifen", 0));
		return u;
	}

	/** Logs in as a new user with the given points. */
	public static Rec login(String mobile, int points) {
		Rec u = Session.loginAs(mobile);
		u.set("shengjifen", points);
		UserInfo.jifen = points;
		return u;
	}

	/** The screen the app started last (from any screen), built and shown. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName()))
			throw new AssertionError("started " + i);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}



	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Session.idle();
	}

	/** The list of a list screen (its row 0 is the pull header). */
	public static ListView list(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id).findViewById(android.R.id.list);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	/** The view of adapter row n (0 = the first item after the pull header). */
	public static View row(ListView lv, int n) {
		return lv.getAdapter().getView(n + 1, null, lv);
	}

	public static void tapRow(ListView lv, int n) {
		lv.performItemClick(row(lv, n), n + 1, n + 1);
		Session.idle();
	}

	/** Clicks the view under root that shows the text. */
	public static boolean press(View root, String label) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (press(((ViewGroup) root).getChildAt(i), label)) return true;
		return false;
	}

	/** Clicks the button of the latest dialog that shows the text. */
	public static void pressInDialog(String label) {
		if (!press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label)) throw new AssertionError("no " + label);
		Session.idle();
	}
}
