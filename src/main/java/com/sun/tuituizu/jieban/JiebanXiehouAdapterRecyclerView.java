/*
 * RecyclerView adapter for a staggered grid of XiehouInfo cards. Each holder records the default
 * image height from its layout. onBindViewHolder picks a height once per item, taller for every
 * third position, and stores it in the item so later binds reuse it. A click reads the holder's
 * current position, fetches detail through XiehouDetailProxy, and opens JiebanXiehouDetailActivity
 * with the result. The context captured when a holder is created is used for resources and Glide
 * loading.
 */
package com.sun.tuituizu.jieban;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.XiehouInfo;

import java.util.List;

public class JiebanXiehouAdapterRecyclerView extends RecyclerView.Adapter<JiebanXiehouAdapterRecyclerView.ViewHolder> {
	
	private List<XiehouInfo> mXiehouList;
	/**
	 * Set in onCreateViewHolder; onBindViewHolder uses it, so a holder must be created before any
	 * bind, which RecyclerView ensures.
	 */
	private Context mContext;
	static class ViewHolder extends RecyclerView.ViewHolder {
		View xiehouItemView;
		ImageView imageView;
		int defaultImageHeight;
		TextView nicknameView;
		TextView descView;
		TextView praisedView;
		View layoutPraise;
		public ViewHolder(View itemView) {
			super(itemView);
			xiehouItemView = itemView;
			imageView = (ImageView) itemView.findViewById(R.id.img);
			// Height declared in the item layout, read before any bind has changed it.
			defaultImageHeight = imageView.getLayoutParams().height;
			nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
			descView = (TextView) itemView.findViewById(R.id.tv_desc);
			praisedView = (TextView) itemView.findViewById(R.id.tv_praised);
			layoutPraise = itemView.findViewById(R.id.layout_praise);
		}
	}
	
	public JiebanXiehouAdapterRecyclerView(List<XiehouInfo> list) {
		mXiehouList = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
		mContext = viewGroup.getContext();
		View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.jieban_xiehou_recycler_item, viewGroup, false);
		final ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.xiehouItemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current adapter position takes later inserts and removals into account;
				// NO_POSITION means the item is gone, so the click is ignored.
				int position = viewHolder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				XiehouInfo xiehouInfo = mXiehouList.get(position);
				XiehouDetailProxy proxy = new XiehouDetailProxy(viewGroup.getContext());
				proxy.getXiehouDetail(xiehouInfo.getAccountId(), new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
					
					@Override
					public void onGetDetailSuccessed(XiehouInfo info) {
						Intent _intent = new Intent(viewGroup.getContext(), JiebanXiehouDetailActivity.class);
						Bundle _b = new Bundle();
						_b.putSerializable("info", info);
						_intent.putExtras(_b);
						viewGroup.getContext().startActivity(_intent);
					}
				});
			}
		});
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		XiehouInfo xiehouInfo = mXiehouList.get(position);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
		// Remember the image height per item so a recycled view keeps a stable staggered layout
		if(xiehouInfo.getViewHight() == 0) {
			lp.height = viewHolder.defaultImageHeight;
			// Positions 0, 3, 6 and so on get 5/4 of the dimension, truncated to int first: 200.7
			// px becomes 200, then 250. Other positions keep the layout's default height.
			int _r = position % 3;
			if(_r == 0) {
				lp.height = (int) mContext.getResources().getDimension(R.dimen.jieban_xiehou_image_height) * 5 / 4;
			}
			// Stored in the item, so the item keeps this height even if it is later bound at
			// another position.
			xiehouInfo.setViewHight(lp.height);
		} 
		lp.height = xiehouInfo.getViewHight();
		viewHolder.imageView.setLayoutParams(lp);
		Glide.with(mContext).load(xiehouInfo.getPersonPic()).centerCrop().crossFade().into(viewHolder.imageView);
		viewHolder.nicknameView.setText(xiehouInfo.getNickname());
		// Address "X", age 25 and height 170 give "X  25岁  170cm".
		String address = xiehouInfo.getAddress() + "  " + String.valueOf(xiehouInfo.getAge()) + "岁  " + String.valueOf(xiehouInfo.getHigh()) + "cm";
		viewHolder.descView.setText(address);
		viewHolder.praisedView.setText(String.valueOf(xiehouInfo.getAttentioncount()));
	}

	@Override
	public int getItemCount() {
		// Counts the list passed to the constructor, which is kept by reference rather than
		// copied.
		return mXiehouList.size();
	}
}
