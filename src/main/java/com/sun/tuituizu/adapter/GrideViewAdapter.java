/*
 * Adapter for a GridView that shows one picture per URL string. Each new cell is given a fixed
 * height of the grid's width divided by its column count, so cells come out square. Glide loads
 * the URL into the cell on every bind.
 */
package com.sun.tuituizu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sun.tuituizu.R;

import java.util.List;

/**
 * Picture grid: one square picture a cell (the grid's width over its columns), loaded from its url.
 */
public class GrideViewAdapter extends BaseAdapter {
	private Context _context;
	private List<String> list;

	public GrideViewAdapter(Context context, List<String> listData) {
		_context = context;
		list = listData;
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
		// Recycled cells keep the height set when they were created; only the image is reloaded.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(_context);
			// The parent must be a GridView, or this cast fails. Math.max keeps the divisor at
			// least 1 when the column count is not yet a positive number.
			int columns = Math.max(((GridView) parent).getNumColumns(), 1);
			// Example: a grid 720 px wide with 3 columns gives 240 px tall cells. Before layout
			// the width is 0, and the height falls back to WRAP_CONTENT.
			int size = parent.getWidth() > 0 ? parent.getWidth() / columns : AbsListView.LayoutParams.WRAP_CONTENT;
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Loading on every bind replaces the picture a recycled cell still holds. The placeholder
		// shows until the load completes.
		Glide.with(_context).load(list.get(position)).centerCrop().placeholder(R.drawable.default_image).into(iv);
		return iv;
	}
}
