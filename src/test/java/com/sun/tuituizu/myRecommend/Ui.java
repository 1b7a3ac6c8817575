package com.sun.tuituizu.myRecommend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Rec;
import server.Server;
import server.Store;

/** Test helpers of the recommendation, my-world and news tests: records, list rows, dialogs. */
public class Ui {
	public static Store db() {
		return Server.get().store;
	}

	/** Another user, as the server keeps one. */
	public static Rec user(String nickname) {
		return db().add("user", Rec.of("nickname", nickname, "sex", "女", "personPic", ""));
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** The rows a list screen shows (header and footer aside). */
	public static int rows(Activity a) {
		ListView lv = list(a);
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i of a list screen as its adapter draws it. */
	public static View row(Activity a, int i) {
		ListView lv = list(a);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}



	/** Types into the comment box, as a user who tapped it, and sends. */
	public static void send(Activity a, String comment) {
		EditText e = (EditText) a.findViewById(R.id.edt_comment);
		shadowOf(a).setCurrentFocus(e);
		e.setText(comment);
		a.findViewById(R.id.btn_ok).performClick();
	}

	/** Taps what reads text in the dialog on top (an action sheet's entry, a confirm button). */
	public static void tap(String text) {
		if (!click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) throw new AssertionError("no " + text);
		Session.idle();
	}

	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick() || true;
		if (v instanceof ListView && ((ListView) v).getAdapter() != null)
			for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
				View item = ((ListView) v).getAdapter().getView(i, null, (ListView) v);
				if (click(item, text)) return ((ListView) v).performItemClick(item, i, i);
			}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Hands a finished screen's result to the screen that started it. */
	public static void returnTo(Activity caller, Intent started, Activity done) {
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}
}
