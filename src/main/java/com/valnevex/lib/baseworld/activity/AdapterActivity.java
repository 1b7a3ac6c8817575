package com.valnevex.lib.baseworld.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valnevex.lib.baseworld.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh list screen. Pulling down calls refreshing() and hands its result to
 * refreshed(); pulling up calls more() until handlePage() is told the last page came. The list
 * view has one header row, so item positions count from 1.
 */
public abstract class AdapterActivity<T> extends BaseActivity {
	protected List<T> listData = new ArrayList<T>();
	protected PullToRefreshListView listView;
	protected Adapter adapter;
	/** Shown when the list has nothing to show. */
	protected String mStrNullMessage;
	private TextView mEmptyView;
	private boolean mHasMore = true;

	/** Loads the first page again; a non-null result goes to refreshed(). */
	public abstract Object refreshing();

	public abstract void refreshed(Object obj);

	/** Loads the next page. */
	public abstract void more();

	/** Sets the content view, then calls setListView and showEmptyView(1). */
	protected abstract void setLayoutView();

	protected abstract View getView(int position, View convertView);

	protected abstract void onItemClick(AdapterView<?> av, View v, int position, long id);

	/** The rows getView draws: the items, unless the screen draws rows of its own too. */
	protected int getCount() {
		return listData.size();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStrNullMessage = getString(R.string.list_empty);
		setLayoutView();
	}

	protected void setListView(int listViewResId) {
		listView = (PullToRefreshListView) findViewById(listViewResId);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (mHasMore) {
						more();
					}
				} else {
					refreshed(refreshing());
				}
				listView.onRefreshComplete();
			}
		});
		ListView lv = listView.getRefreshableView();
		mEmptyView = new TextView(this);
		mEmptyView.setGravity(Gravity.CENTER);
		int pad = (int) (24 * getResources().getDisplayMetrics().density);
		mEmptyView.setPadding(pad, pad, pad, pad);
		FrameLayout footer = new FrameLayout(this);
		footer.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lv.addFooterView(footer, null, false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				AdapterActivity.this.onItemClick(av, v, position, id);
			}
		});
		hideEmptyView();
	}

	/** 1 = loading, 2 = loading failed, 3 = nothing to show (mStrNullMessage). */
	protected void showEmptyView(int state) {
		if (mEmptyView == null) {
			return;
		}
		mEmptyView.setText(state == 1 ? getString(R.string.list_loading)
				: state == 2 ? getString(R.string.list_load_fail) : mStrNullMessage);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	protected void hideEmptyView() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows listData after a page has come: reads pageInfo.lastPage of the given object to know
	 * whether more pages follow.
	 */
	protected void handlePage(JSONObject page) {
		JSONObject pageInfo = page == null ? null : page.optJSONObject("pageInfo");
		mHasMore = pageInfo == null || !pageInfo.optBoolean("lastPage");
		if (adapter == null) {
			adapter = new Adapter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (listData.isEmpty()) {
			showEmptyView(3);
		}
		listView.onRefreshComplete();
	}

	/** Shows listData through getView; rows to show take the place of the empty view. */
	public class Adapter extends BaseAdapter {
		public Adapter(Context context) {
			hideIfFilled();
		}

		private void hideIfFilled() {
			if (!listData.isEmpty()) {
				hideEmptyView();
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			hideIfFilled();
		}

		@Override
		public int getCount() {
			return AdapterActivity.this.getCount();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return AdapterActivity.this.getView(position, convertView);
		}
	}
}
