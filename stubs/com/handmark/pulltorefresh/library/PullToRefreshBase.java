/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves:
 * only the members the app calls. A drag down from the top, or up from the end, past a threshold
 * starts a refresh and calls the listener; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader, mFooter;
	private final int mTouchSlop;
	/**
	 * Layout attributes such as the library's ptrMode are not read, so only setMode changes which
	 * ends can be pulled.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private Mode mPulling;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing, mBuilt;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = indicator(context);
		mFooter = indicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter);
		placeHeader(mHeader);
		mBuilt = true;
	}

	private static TextView indicator(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		v.setPadding(pad, pad, pad, pad);
		v.setVisibility(GONE);
		return v;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Puts the top indicator in place; a list puts it in its own header row. */
	protected void placeHeader(View header) {
		addView(header, 0);
	}

	/** Children given in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mBuilt && mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** The end being refreshed: PULL_FROM_START or PULL_FROM_END. */
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/**
	 * Hides both indicators at once, whether or not a refresh is running, where the library acts
	 * only while refreshing and scrolls its loading layout back.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = null;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private boolean allows(Mode end) {
		return mMode == Mode.BOTH || mMode == end;
	}

	/** Which end a drag of dy pixels pulls, or null. */
	private Mode pullFor(float dy) {
		if (dy > mTouchSlop && allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
			return Mode.PULL_FROM_START;
		}
		if (dy < -mTouchSlop && allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
			return Mode.PULL_FROM_END;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
			mPulling = null;
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null) {
			mPulling = pullFor(e.getY() - mDownY);
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		float dy = e.getY() - mDownY;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null) {
				mPulling = pullFor(dy);
			}
			if (mPulling != null) {
				boolean start = mPulling == Mode.PULL_FROM_START;
				TextView v = start ? mHeader : mFooter;
				// A plain text label takes the place of the library's animated loading layout, and
				// the content does not slide with the finger.
				v.setText(Math.abs(dy) > 4 * mTouchSlop ? "松开刷新" : start ? "下拉刷新" : "上拉加载更多");
				v.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Release needs a drag past four touch slops, where the library waits for the pull to
			// pass the size of its loading layout.
			if (mPulling != null && Math.abs(dy) > 4 * mTouchSlop) {
				mRefreshing = true;
				mCurrentMode = mPulling;
				(mPulling == Mode.PULL_FROM_START ? mHeader : mFooter).setText("正在加载...");
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		}
		return false;
	}
}
