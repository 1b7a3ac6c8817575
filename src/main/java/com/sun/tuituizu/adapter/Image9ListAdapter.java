/*
 * Supplies image cells for a list or grid of image URLs. Each new cell is inflated once and, when
 * a positive size is given, forced into a square of that many pixels. Recycled cells find their
 * holder through the view tag. Each URL gets a size query appended before Glide loads it into the
 * cell's ImageView.
 */
package com.sun.tuituizu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sun.tuituizu.R;

import java.util.HashMap;
import java.util.List;

public class Image9ListAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept as given. Changes made to it show up after notifyDataSetChanged.
	 */
	private List<String> list;
	private LayoutInflater inflater = null;
	private Context _context;
	private int _height;
	private HashMap<String, View> images = new HashMap<String, View>();
	public Image9ListAdapter(List<String> listData,Context context,int height) 
	{
		list = listData;
		inflater = LayoutInflater.from(context);
		_context = context;
		_height = height;
	}
	
	@Override
	public int getCount() 
	{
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.image_9_list_item, null);
			// square cell of the given size
			if (_height > 0) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				params.width = _height;
				params.height = _height;
				convertView.setLayoutParams(params);
			}

			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.image);
		
		String url = list.get(position);
			// A single image asks for the 320 variant, while two or more ask for 160. For example,
			// with three URLs each one gets the "/w/160/h/160" suffix.
			if (getCount() == 1) {
				url += "?imageView2/1/w/320/h/320";
			} else {
				url += "?imageView2/1/w/160/h/160";
			}

		images.put(url, convertView);
		// centerCrop fills the square cell. Loading into a recycled ImageView makes Glide drop the
		// request that view had before.
		Glide.with(_context).load(url).centerCrop().crossFade().into(iv);
		return convertView;
	}
	
	
	
	
	static public class ViewHolder
	{
		ImageView image;
	}
}
