/*
 * List adapter for invite records. Each row shows the inviter's circular picture, the text
 * "inviter 邀请了 invitee" and the invite time. Rows are recycled, so every field, including the
 * picture, is set again on each bind.
 */
package com.sun.tuituizu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.InviteInfo;
import com.valnevex.lib.baseworld.widget.CircleImageView;

import java.util.List;

/**
 * Rows of my invite records: the inviter's picture, who invited whom, and when.
 */
public class InviteListAdapter extends BaseAdapter {
	private List<InviteInfo> list;
	private LayoutInflater inflater;

	public InviteListAdapter(List<InviteInfo> listData, Context context) {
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
			// Inflating with the parent but without attaching keeps the row's layout params from
			// the list.
			convertView = inflater.inflate(R.layout.invite_list_item, parent, false);
		}
		InviteInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getInvitaionUser() + " 邀请了 " + info.getUInvitaionUser());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(info.getInvitaionTime());
		String pic = info.getInvitePersonPic();
		CircleImageView personPic = (CircleImageView) convertView.findViewById(R.id.img_personPic);
		// A picture value that is null, empty or the text "null" uses the default circle image.
		// Both branches set an image, so a recycled row never keeps the previous person's picture.
		if (pic != null && !pic.equals("") && !pic.equals("null")) {
			personPic.setUrl(pic);
		} else {
			personPic.setImageResource(R.drawable.default_image_circle);
		}
		return convertView;
	}
}
