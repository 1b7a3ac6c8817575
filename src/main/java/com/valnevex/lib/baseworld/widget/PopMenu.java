/*
 * Shows a list of strings in a PopupWindow under an anchor view, with rows built from
 * popmenu_item. Items are appended through addItems and removed with clearAllItems, and a click
 * goes to the listener set on the inner ListView. The width is fixed at construction when it is
 * positive; when it is 0 or less, it is taken from the anchor each time the menu is shown.
 */
package com.valnevex.lib.baseworld.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnevex.lib.baseworld.R;

import java.util.Arrays;

/**
 * 下拉菜单：a list of texts below an anchor. Each row is a TextView with the id textView.
 */
public class PopMenu {

	private final Context context;
	private final PopupWindow popupWindow;
	private final ListView listView;
	private final ArrayAdapter<String> adapter;
	private final int width;

	/** As wide as the anchor. */
	public PopMenu(Context context) {
		this(context, 0);
	}

	public PopMenu(Context context, int width) {
		this.context = context;
		this.width = width;
		adapter = new ArrayAdapter<String>(context, R.layout.popmenu_item, R.id.textView);
		listView = new ListView(context);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(listView, width > 0 ? width : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background lets an outside touch close the menu.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// A focusable popup takes key input, so the back key can close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void clearAllItems() {
		adapter.clear();
	}

	public void addItems(String[] items) {
		adapter.addAll(Arrays.asList(items));
	}

	public void showAsDropDown(View anchor) {
		// An anchor that has not been laid out yet reports width 0, so the popup then falls back
		// to wrapping its rows.
		if (width <= 0) popupWindow.setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : LayoutParams.WRAP_CONTENT);
		popupWindow.showAsDropDown(anchor, 0, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
