package com.valnevex.lib.baseworld.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 卡片堆：the adapter's items as a pile of cards, the current one on top and the next two behind
 * it. A fling to the left shows the next card, to the right the one before; a tap on the top card
 * goes to Adapter.onItemClick. Adapter.displaying is told each time another card comes on top.
 */
public class PileLayout extends FrameLayout {

	public static abstract class Adapter {
		public abstract int getLayoutId();

		public abstract void bindView(View view, int position);

		public abstract int getItemCount();

		public void displaying(int position) {
		}

		public void onItemClick(View view, int position) {
		}
	}

	private Adapter adapter;
	private int current, shown = -1;
	private final GestureDetector detector;

	public PileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (getChildCount() > 0) adapter.onItemClick(getChildAt(getChildCount() - 1), current);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int next = current + (vx < 0 ? 1 : -1);
				if (Math.abs(vx) > Math.abs(vy) && next >= 0 && next < adapter.getItemCount()) {
					current = next;
					notifyDataSetChanged();
				}
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		current = 0;
		shown = -1;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		removeAllViews();
		int count = adapter.getItemCount();
		current = Math.max(0, Math.min(current, count - 1));
		float step = 8 * getResources().getDisplayMetrics().density;
		for (int i = Math.min(current + 2, count - 1); i >= current; i--) {
			View card = LayoutInflater.from(getContext()).inflate(adapter.getLayoutId(), this, false);
			adapter.bindView(card, i);
			card.setScaleX(1 - 0.05f * (i - current));
			card.setTranslationY(step * (i - current));
			addView(card);
		}
		if (count > 0 && shown != current) {
			shown = current;
			adapter.displaying(current);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return adapter != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return adapter != null && detector.onTouchEvent(ev);
	}
}
