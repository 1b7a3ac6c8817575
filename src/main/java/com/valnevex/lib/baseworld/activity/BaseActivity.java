package com.valnevex.lib.baseworld.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;

import com.valnevex.lib.baseworld.BaseApplication;
import com.valnevex.lib.baseworld.utils.HttpUtils;

/**
 * Base of the app's screens: __show() runs each time the screen comes to the front, and the
 * server answers for a screen are dropped once it is destroyed.
 */
public abstract class BaseActivity extends Activity {
	/** Set once the screen is destroyed, for callbacks that arrive later. */
	public boolean _destroy = false;
	/** Back on a screen hosted in the tab frame leaves the app, unless this is cleared. */
	public boolean _back2exit = true;
	private ProgressDialog mProgressDialog;

	/** Called each time the screen comes to the front. */
	public abstract void __show();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_destroy = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		__show();
	}

	@Override
	protected void onDestroy() {
		_destroy = true;
		hideProgressBar();
		HttpUtils.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (_back2exit && getParent() != null) {
			((BaseApplication) getApplication()).exitApp(getParent());
		} else {
			super.onBackPressed();
		}
	}

	public void showProgressBar(String title, String message) {
		hideProgressBar();
		mProgressDialog = ProgressDialog.show(getParent() != null ? getParent() : this, title, message, true, true);
	}

	public void hideProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public void hideKeyboard(IBinder windowToken) {
		if (windowToken != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** True when v is an edit box and the touch falls outside it. */
	public boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] l = new int[2];
			v.getLocationInWindow(l);
			float x = event.getX(), y = event.getY();
			return x < l[0] || x > l[0] + v.getWidth() || y < l[1] || y > l[1] + v.getHeight();
		}
		return false;
	}

	/** Sizes a picture grid of count cells to the screen width; returns the cell height. */
	public int setGridViewHeightBasedOnChildren(GridView gv, int count) {
		int width = gv.getWidth() > 0 ? gv.getWidth() : getResources().getDisplayMetrics().widthPixels;
		return setGridViewHeightBasedOnChildren2(gv, count, width);
	}

	/** Sizes a grid of square cells that is width pixels wide; returns the cell height. */
	public int setGridViewHeightBasedOnChildren2(GridView gv, int count, int width) {
		int columns = gv.getNumColumns() > 0 ? gv.getNumColumns() : 3;
		int cell = (width - gv.getPaddingLeft() - gv.getPaddingRight()
				- (columns - 1) * gv.getHorizontalSpacing()) / columns;
		int rows = (count + columns - 1) / columns;
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		lp.height = rows * cell + Math.max(rows - 1, 0) * gv.getVerticalSpacing()
				+ gv.getPaddingTop() + gv.getPaddingBottom();
		gv.setLayoutParams(lp);
		return cell;
	}

	public int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Lets the layout run under a see-through status bar. */
	public void initWindows() {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
