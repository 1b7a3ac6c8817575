/*
 * Lists the current user's sign-ups page by page, fetched by POST from the enlist/list endpoint
 * and shown through the base class's list, adapter and paging hooks. Page 1 clears the list before
 * parsing, and more() requests the page after the last one loaded. Entries whose id is already
 * listed are skipped. Tapping a row opens the detail screen, whose result updates that entry's
 * amount in place.
 */
package com.sun.tuituizu.zhuti;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.ZhutiInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZhutiListActivity extends AdapterActivity<ZhutiInfo> implements View.OnClickListener {

	/**
	 * Last page loaded successfully; it is set only in the success callback, so after a failed
	 * request more() asks for the same next page again.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private String _command = "正在进行";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getDataByPage(1);

		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
	}
	
	private void getDataByPage(final int _pageIndex){
		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(_pageIndex));
		rp.put("rows", "10");
		rp.put("aid", UserInfo.user_id);

		new HttpUtils().post(this, "enlist/list", rp,
				new HttpUtils.HttpCompletionHandler() {

					@Override
					public void onSuccess(String result) {
						pageIndex = _pageIndex;
						// Page 1 is a fresh load: the old rows are dropped and the adapter
						// notified before parsing, so stale and new rows never show together.
						if (_pageIndex == 1) {
							listData.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						MyZhutiListActivity.this.showInfomationList(result);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable arg0) {
						arg0.printStackTrace();
						Toast.makeText(MyZhutiListActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
	
	private void moreInfomationList(int _pageIndex){
		getDataByPage(_pageIndex + 1);
	}

	private void showInfomationList(String result) {
		try {
			JSONObject o = new JSONObject(result);
			o = o.getJSONObject("data");
			
			boolean emptyResult = o.getBoolean("emptyResult");
			
			if (!emptyResult) {
				JSONArray list = o.getJSONArray("results");
				
				for (int i = 0; i < list.length(); i++) {
					JSONObject zhuti = list.getJSONObject(i);
					
					// Entries are skipped by id, so overlapping pages never add a row twice.
					ZhutiInfo info = new ZhutiInfo(zhuti.getJSONObject("partnerSubjectMoments"));
					if (!this.checkObjectExists(info)) {
						listData.add(info);
					}
					
					// Set after the add; listData holds this same object, so the row shows the
					// state.
					info.setState(zhuti.getString("state"));
				}
			}
			
			this.handlePage(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkObjectExists(ZhutiInfo object) {
		for (ZhutiInfo info : listData) {
			if (info.getId().equals(object.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object refreshing() {

		// The reload completes through getDataByPage's callback; returning null makes refreshed()
		// skip its own clearing and parsing.
		this.getDataByPage(1);

		return null;
	}

	@Override
	public void refreshed(Object obj) {

		if (obj != null) {
			this.listData.clear();
			this.pageIndex = 0;
			this.showInfomationList((String)obj);
		}
		
	}

	@Override
	public void more() {

		this.moreInfomationList(this.pageIndex);
		
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.my_zhuti_huodong_list_activity);
		this.setListView(R.id.zhuti_list_view);

		this.showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.zhuti_huodong_list_item, null);
		}

		ZhutiInfo info = listData.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(info
				.getTitle());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(info
				.getStarttime() + " - " + info.getEndtime());
		((TextView) convertView.findViewById(R.id.tv_address)).setText(info
				.getSubplace());

		((TextView) convertView.findViewById(R.id.tv_status))
				.setVisibility(View.GONE);

		((TextView) convertView.findViewById(R.id.tv_en)).setVisibility(View.GONE);

		((TextView) convertView.findViewById(R.id.tvEnStatus)).setVisibility(View.VISIBLE);
		((TextView) convertView.findViewById(R.id.tvEnStatus)).setText(info
				.getState());

		((SmartImageView) convertView.findViewById(R.id.img_pic))
				.setImageResource(R.drawable.line_bg_gray);
		// The gray placeholder set just above keeps a recycled row from showing the previous
		// entry's picture when this entry has none.
		if (info.getPiclist().size() > 0) {
			((SmartImageView) convertView.findViewById(R.id.img_pic))
					.setImageUrl(info.getPiclist().get(0));
		}

		return convertView;
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are offset by one: position 0 opens nothing and position n shows entry
		// n-1.
		if (position > 0) {
			Intent intent = new Intent(this, ZhutiHuodongDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", listData.get(position - 1));
			intent.putExtras(bundle);
			// Request code 24 ties the returned result to onActivityResult below.
			startActivityForResult(intent, 24);
		}
	}

	@Override
	public void __show() {}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.app_back:
			this.onBackPressed();
			break;
		case R.id.tv_photos:
			// _command changes to its other value only once; later taps return early. The change
			// clears the list and reloads from page 1.
			if(_command.equals("已结束")) return;
			_command = "已结束";
			this.listData.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			this.getDataByPage(1);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 24) {
				// The detail screen returns the entry id and its new enlist count. Only the first
				// entry with that id is updated, and nothing happens while no adapter exists.
				String id = data.getStringExtra("id");
				int enlist = data.getIntExtra("enlist", 0);
				
				if (adapter != null) {
					for (int i = 0; i < this.listData.size(); i++) {
						ZhutiInfo info = this.listData.get(i);
						if (info.getId().equals(id)) {
							info.setAmount(enlist);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
}
