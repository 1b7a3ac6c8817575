/*
 * PagerAdapter whose pages are the ImageView objects it is given. Each view object is its own page
 * key. The views are reused rather than created, so each one is detached from any old parent
 * before it is added.
 */
package com.sun.tuituizu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pager over a list of ready-made image views, one page each.
 */
public class HomePageViewAdapter extends PagerAdapter {
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();

	/**
	 * Replaces the list reference rather than copying it, then tells the pager to refresh.
	 */
	public void setImageList(ArrayList<ImageView> list) {
		imageList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = imageList.get(position);
		// The same ImageView can still be attached to a previous container. Adding a view that
		// already has a parent throws IllegalStateException, so it is removed first.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
