/*
 * List adapter for settings rows. The label and value are always set; the value's colour and size,
 * and a row icon, come from optional map keys. The value's default colour and size are read once
 * from the first inflated row. Rows without those keys then get the defaults back, so a recycled
 * row never keeps another row's styling.
 */
package com.sun.tuituizu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.tuituizu.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of a settings list. Each row map holds "text", "value" and optionally "resId" (icon),
 * "textColor" and "textSize" (sp), which style the value.
 */
public class MyTabAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private LayoutInflater inflater;
	/**
	 * Captured from the layout's value TextView the first time a row is inflated, and used by
	 * every later row that has no "textColor".
	 */
	private ColorStateList defaultValueColor;
	/**
	 * Held in pixels, because TextView.getTextSize returns pixels.
	 */
	private float defaultValueSize;

	public MyTabAdapter(List<Map<String, String>> listData, Context context) {
		list = listData;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_tab_list_item, parent, false);
			// Only the first inflation captures the defaults, before any row has been restyled, so
			// they reflect the layout itself.
			if (defaultValueColor == null) {
				TextView fresh = (TextView) convertView.findViewById(R.id.my_list_item_value);
				defaultValueColor = fresh.getTextColors();
				defaultValueSize = fresh.getTextSize();
			}
		}
		Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.my_list_item_text)).setText(map.get("text"));
		TextView value = (TextView) convertView.findViewById(R.id.my_list_item_value);
		value.setText(map.get("value"));
		if (map.get("textColor") != null) {
			// Color.parseColor accepts strings such as "#FF0000" and throws
			// IllegalArgumentException on an unreadable one.
			value.setTextColor(Color.parseColor(map.get("textColor")));
		} else {
			value.setTextColor(defaultValueColor);
		}
		if (map.get("textSize") != null) {
			// The one-argument setTextSize takes scaled pixels, so "14" becomes 14sp. A
			// non-numeric string throws NumberFormatException.
			value.setTextSize(Float.parseFloat(map.get("textSize")));
		} else {
			// The default was captured in pixels, so it is restored with the pixel unit rather
			// than read again as sp.
			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultValueSize);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.my_list_item_icon);
		if (map.get("resId") != null) {
			// "resId" holds a drawable resource id written as a decimal integer string.
			icon.setImageResource(Integer.parseInt(map.get("resId")));
		}
		// Without "resId" the icon is hidden with GONE, so the label moves into its space. A
		// recycled icon's old image stays set but is not visible.
		icon.setVisibility(map.get("resId") != null ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
