package com.sun.tuituizu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UploadFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the pictures picked for a new post, from their local files; an entry without a file
 * (the last, "add" one) shows the add picture. A positive height makes each cell that square.
 */
public class Image9ListAdapter2 extends BaseAdapter {
	private ArrayList<UploadFile> list;
	private Context _context;
	private int _height;

	public Image9ListAdapter2(ArrayList<UploadFile> files, Context context, int height) {
		list = files;
		_context = context;
		_height = height;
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
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(_context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (_height > 0)
				iv.setLayoutParams(new AbsListView.LayoutParams(_height, _height));
		}
		String path = list.get(position).pathname;
		if (path == null) {
			Glide.clear(iv);
			iv.setImageResource(R.drawable.image9_add);
		} else {
			Glide.with(_context).load(new File(path)).centerCrop().into(iv);
		}
		return iv;
	}
}
