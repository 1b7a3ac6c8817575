/*
 * Lays the items out as a column of fixed-height TextViews inside a ScrollView, with offset blank
 * rows at each end so the first and last items can reach the middle. A scroll position of selected
 * * itemHeight centres item selected. setSeletion scrolls without calling the listener. Only the
 * settle loop, after a touch, snaps to the nearest item and reports a changed selection.
 */
package com.valnevex.lib.baseworld.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：offset rows show above and below the selected one; a scroll settles on the nearest item.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout views;
	private final int itemHeight;
	private final Paint linePaint = new Paint();
	/**
	 * A copy of the caller's list, so later changes to that list do not reach the wheel.
	 */
	private List<String> items = new ArrayList<String>();
	private int offset = 1, selected, lastY;
	private boolean pending;
	private OnWheelViewListener listener;

	// Runs after a touch ends, until the scroll stops; then snaps to the nearest item.
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != lastY) {
				lastY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			// Rounds to the nearest row. With itemHeight 80, a scroll of 130 gives (130 + 40) / 80
			// = 2. An empty list clamps to 0.
			int index = Math.max(0, Math.min(items.size() - 1, (lastY + itemHeight / 2) / itemHeight));
			smoothScrollTo(0, index * itemHeight);
			if (index != selected && !items.isEmpty()) {
				selected = index;
				if (listener != null) listener.onSelected(index, items.get(index));
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setOffset(int offset) {
		this.offset = offset;
		setItems(items);
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		// An offset of 1 with three items gives five rows, the first and last of them blank.
		for (int i = -offset; i < items.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setSingleLine(true);
			tv.setText(i < 0 || i >= items.size() ? "" : items.get(i));
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		// The old index is kept where it still fits; a shorter list moves it to the last item.
		setSeletion(Math.min(selected, Math.max(0, items.size() - 1)));
		requestLayout();
	}

	public void setSeletion(int index) {
		selected = Math.max(0, Math.min(index, items.size() - 1));
		// A scrollTo made before the new rows are laid out can be cut short by the old content
		// height, so onLayout repeats it once.
		pending = true;
		scrollTo(0, selected * itemHeight);
		colorRows();
	}

	public int getSeletedIndex() {
		return selected;
	}

	public String getSeletedItem() {
		return items.isEmpty() ? "" : items.get(selected);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((2 * offset + 1) * itemHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pending) {
			pending = false;
			scrollTo(0, selected * itemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		colorRows();
	}

	// The row in the middle of the wheel is dark, the others grey.
	private void colorRows() {
		// Adding offset turns the item index into a child index, since the first offset children
		// are blank.
		int middle = (getScrollY() + itemHeight / 2) / itemHeight + offset;
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == middle ? Color.BLACK : Color.GRAY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Setting lastY to -1 keeps the first run from comparing against a position left by an
			// earlier gesture. Removing earlier callbacks keeps a single settle loop running.
			lastY = -1;
			removeCallbacks(settle);
			postDelayed(settle, 50);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The canvas is in content coordinates, so scrollY is added to place the two lines around
		// the middle visible row.
		int top = getScrollY() + offset * itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}
