/*
 * PagerAdapter for the gift picker that uses each supplied View as its own page. Each page is
 * added to the pager when needed and removed when the pager drops it.
 */
package com.sun.tuituizu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows one ready-made view per page of the gift picker.
 */
public class SendGiftPageViewAdapter extends PagerAdapter {

	private List<View> mListViews;

	public SendGiftPageViewAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is added at child index 0 and returned as the page key, so the identity check
		// in isViewFromObject matches it.
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position rather than by the passed object. Both refer to the same view,
		// because the key is the view.
		container.removeView(mListViews.get(position));
	}
}
