package com.sun.tuituizu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll as (old scrollY, new scrollY) to its listener.
 */
public class MyScorllView extends ScrollView {
	private OnScrollistener listener;

	public interface OnScrollistener {
		void onScroll(int startY, int endY);
	}

	public MyScorllView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollistener(OnScrollistener l) {
		listener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null)
			listener.onScroll(oldt, t);
	}
}
