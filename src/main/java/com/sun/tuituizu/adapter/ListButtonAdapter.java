/*
 * List adapter that inflates one button-style row per map and shows the map's "text" value. The
 * adapter keeps the caller's list reference, so changes to that list show after the adapter is
 * notified.
 */
package com.sun.tuituizu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.tuituizu.R;

import java.util.List;
import java.util.Map;

/**
 * One button row per map; the row's tv_caption shows the map's "text".
 */
public class ListButtonAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private LayoutInflater inflater;

	public ListButtonAdapter(List<Map<String, String>> listData, Context context) {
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
		// Recycled rows are reused as they are, and only the caption is rewritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_button_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_caption)).setText(list.get(position).get("text"));
		return convertView;
	}
}
