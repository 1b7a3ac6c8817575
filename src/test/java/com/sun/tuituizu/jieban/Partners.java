package com.sun.tuituizu.jieban;

import static com.sun.tuituizu.Session.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.model.XiehouInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.Rec;
import server.Server;
import server.Store;

/** Test helpers of the partner screens: records on the server, rows of a list screen, pulls, dialog buttons. */
class Partners {
	static Store db() {
		return Server.get().store;
	}

	/** Another user, with a chat id, a head picture and the given fields. */
	static Rec user(String nickname, String sex, Object... fields) {
		Rec u = db().add("user", Rec.of("nickname", nickname, "sex", sex, "personPic", "http://127.0.0.1/p.png", "address", ""));
		u.putAll(Rec.of(fields));
		return u.set("password", "hx" + u.str("id"));
	}

	static Rec post(Rec author, String from, String to, String content, Object... fields) {
		Rec p = Rec.of("type", "partner", "accountId", author.get("id"), "content", content, "startplace", from, "endplace", to);
		p.putAll(Rec.of(fields));
		return db().add("psm", p);
	}

	/** The card (XiehouInfo) of u as the server answers it to the viewer, e.g. for the encounter stack. */
	static XiehouInfo card(Rec viewer, Rec u) throws Exception {
		URL url = new URL(Server.get().url() + "mobile/account/image/list?page=1&rows=99&ownerId=" + viewer.get("id"));
		try (InputStream in = url.openStream()) {
			JSONArray l = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("results");
			for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getString("id").equals(u.str("id"))) return new XiehouInfo(l.getJSONObject(i));
		}
		throw new AssertionError("no card of " + u);
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Rows shown (the list has one header and one footer). */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + 1, null, lv);
	}


	/** The texts of those views, joined by spaces. */
	static String texts(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) s.append(' ').append(text(v, id));
		return s.substring(1);
	}

	static String texts(Activity a, int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	/** Pulls the list down (refresh) or up (more). */
	static void pull(Activity a, int id, boolean down) {
		PullToRefreshBase<?> p = (PullToRefreshBase<?>) a.findViewById(id);
		ListView lv = (ListView) p.getRefreshableView();
		lv.setSelection(down ? 0 : lv.getCount() - 1);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1 << 16, View.MeasureSpec.EXACTLY)); // all rows in view
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getTop() + (1 << 16));
		long t = SystemClock.uptimeMillis();
		float to = down ? 2000 : -1000;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) p.onTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, i == 0 ? 1000 : 1000 + to, 0));
	}

	/** Taps the view (or the list item) with the given text in the latest dialog. */
	static void tap(String text) {
		Session.idle();
		if (!tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) throw new AssertionError("no " + text);
		Session.idle();
	}

	/** Taps the view or list item with that text under v; false when there is none. */
	static boolean tap(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int i = 0; i < av.getCount(); i++) {
				View item = av.getAdapter().getView(i, null, av);
				if (find(item, text) != null) return av.performItemClick(item, i, 0) || true;
			}
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The intent of the next screen of that class the app started (others on the way skipped). */
	static Intent started(Class<?> cls) {
		Intent i;
		do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !i.getComponent().getClassName().equals(cls.getName()));
		if (i == null) throw new AssertionError("not started: " + cls);
		return i;
	}

	/** That screen, built and shown. */
	static <T extends Activity> T next(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}
}
