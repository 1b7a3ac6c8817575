/*
 * Grid adapter that shows one string per cell. It uses the platform's single-line list item and
 * its text1 view, so it needs no layout of its own.
 */
package com.sun.tuituizu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Grid adapter showing one sport name per cell.
 */
public class SportListAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public SportListAdapter(List<String> listData, Context context) {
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
			// Inflated with the parent but not attached, which lets the grid supply the layout
			// params.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position));
		return convertView;
	}
}
