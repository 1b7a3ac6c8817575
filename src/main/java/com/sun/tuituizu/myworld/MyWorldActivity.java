/*
 * Lists "my world" posts through the paging base AdapterActivity. getDataByPage posts to
 * mobile/mw/getMyWorld, fills listData and hands the page data to handlePage. refreshing reloads
 * page 1, and more asks for the page after the last one loaded. getView binds each post's text,
 * counts and picture grid, and every tap leads to showDetail. When the detail screen returns,
 * onActivityResult finds the post by id and either drops it or updates its counts.
 */
package com.sun.tuituizu.myworld;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.adapter.Image9ListAdapter;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.myworld.Result;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的世界: the "my world" posts of the user given as "id" (the own ones without it), ten a page.
 * A row opens MyWordDetailActivity, whose answer updates or removes the row.
 */
public class MyWorldActivity extends AdapterActivity<Result> {
	private String id;
	/**
	 * The last page that loaded. It advances only on success, so a failed more() asks for the same
	 * page again.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		mStrNullMessage = "暂时没有动态";
		findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getDataByPage(1);
	}

	private void getDataByPage(final int page) {
		RequestParams rp = new RequestParams();
		rp.put("admid", id == null ? UserInfo.user_id : id);
		rp.put("page", String.valueOf(page));
		rp.put("rows", "10");
		new HttpUtils().post(this, "mobile/mw/getMyWorld", rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					// A nonzero errcode leaves the list as it was and shows empty-view state 2, as
					// a JSON or network failure does.
					if (ret.getInt("errcode") != 0) {
						showEmptyView(2);
						return;
					}
					JSONObject data = ret.getJSONObject("data");
					// Page 1 replaces the list so a refresh does not append duplicates; later
					// pages append.
					if (page == 1) {
						listData.clear();
					}
					pageIndex = page;
					JSONArray list = data.optJSONArray("results");
					// A missing "results" array adds nothing, but pageIndex is still set and
					// handlePage still called.
					for (int i = 0; list != null && i < list.length(); i++) {
						listData.add(new Result(list.getJSONObject(i)));
					}
					handlePage(data);
				} catch (JSONException e) {
					e.printStackTrace();
					showEmptyView(2);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showEmptyView(2);
				Toast.makeText(MyWorldActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public Object refreshing() {
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
	}

	@Override
	public void more() {
		getDataByPage(pageIndex + 1);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.my_world_activity);
		setListView(R.id.my_world_list_view);
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(this).inflate(R.layout.my_world_list_item, null);
		}
		Result info = listData.get(position);
		((TextView) view.findViewById(R.id.tv_content)).setText(info.getContent());
		((TextView) view.findViewById(R.id.tv_time)).setText(info.getCreated());
		((TextView) view.findViewById(R.id.tv_praise)).setText(String.valueOf(info.getCount()));
		((TextView) view.findViewById(R.id.tv_comments)).setText(String.valueOf(info.getCost()));
		GridView gv = (GridView) view.findViewById(R.id.imageList);
		int cellheight = setGridViewHeightBasedOnChildren(gv, info.getPicList().size());
		gv.setAdapter(new Image9ListAdapter(info.getPicList(), this, cellheight));
		// The picture grid takes the row's touches, so the row and the grid open the post themselves.
		final int index = position;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetail(index);
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				showDetail(index);
			}
		});
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// List positions run one ahead of listData, so position 1 opens record 0.
		showDetail(position - 1);
	}

	private void showDetail(int idx) {
		Intent intent = new Intent(this, MyWordDetailActivity.class);
		intent.putExtra("info", listData.get(idx));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// Matches by the returned post id; no match leaves the list unchanged.
			for (Result info : listData) {
				if (info.getId().equals(data.getStringExtra("id"))) {
					if ("delete".equals(data.getStringExtra("type"))) {
						// The break right after the removal ends the for-each before its iterator
						// could throw ConcurrentModificationException.
						listData.remove(info);
					} else {
						// reply becomes cost and praise becomes count, matching getView, which
						// shows count as praise and cost as comments. A missing extra sets 0.
						info.setCost(data.getIntExtra("reply", 0));
						info.setCount(data.getIntExtra("praise", 0));
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void __show() {
	}
}
