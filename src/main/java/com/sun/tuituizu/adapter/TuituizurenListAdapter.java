/*
 * List adapter for found users. Each row shows the avatar loaded by Glide, the nickname, and one
 * summary line that joins age, height and address. Rows are recycled, and all three views are
 * rewritten on every bind.
 */
package com.sun.tuituizu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.AccountInfo;

import java.util.List;

/**
 * Rows of found users: avatar, nickname and "age | height | address".
 */
public class TuituizurenListAdapter extends BaseAdapter {
	private Context _context;
	private List<AccountInfo> list;

	public TuituizurenListAdapter(Context context, List<AccountInfo> listData) {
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
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(_context).inflate(R.layout.jieban_find_list_item, null);
		AccountInfo account = list.get(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(account.getNickname());
		((TextView) view.findViewById(R.id.tv_address)).setText(String.format("%d岁 | %d厘米 | %s", account.getAge(), account.getHigh(), account.getAddress()));
		// The placeholder covers the avatar while it loads, and also replaces a recycled row's
		// previous avatar straight away.
		Glide.with(_context).load(account.getPersonPic()).centerCrop()
				.placeholder(R.drawable.default_image).into((ImageView) view.findViewById(R.id.img_personPic));
		return view;
	}
}
