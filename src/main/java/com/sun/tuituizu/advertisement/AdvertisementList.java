/*
 * Shows a paged news list for one of four categories, chosen by tapping title tabs. getNews
 * switches the category: it sets _index, clears listData, bolds the chosen tab, and requests page
 * 1. getDataByPage posts page and rows to a path built from classIdList[_index].
 * showInfomationList appends the parsed AdvertisementInfo items to listData and passes the reply
 * to handlePage. The AdapterActivity base calls refreshing, more, getView and onItemClick, and all
 * of them share _index, pageIndex and listData.
 */
package com.sun.tuituizu.advertisement;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.TuituizuActivity;
import com.sun.tuituizu.model.AdvertisementInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementList extends AdapterActivity<AdvertisementInfo> implements View.OnClickListener{
	/**
	 * Entry i is the path segment for tab i in titleList, so the two must stay in the same order
	 * and have the same length.
	 */
	private String[] classIdList = { "jqzx", "xwsj", "yhhd", "jqgg" };
	private ArrayList<TextView> titleList;
	private int _index = 0;
	@Override
	public void __show() {

	}

	private HashMap<String, ImageView> images = new HashMap<String, ImageView>();
	/**
	 * The last page requested, and 0 before any load. more() asks for pageIndex + 1.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleList = new ArrayList<TextView>();

		titleList.add(((TextView) findViewById(R.id.tv_title_1)));
		titleList.add(((TextView) findViewById(R.id.tv_title_2)));
		titleList.add(((TextView) findViewById(R.id.tv_title_3)));
		titleList.add(((TextView) findViewById(R.id.tv_title_4)));
		
		// Bolds tab 0 to match the getNews(0) call at the end of onCreate.
		titleList.get(0).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleList.get(0).setOnClickListener(this);
		titleList.get(1).setOnClickListener(this);
		titleList.get(2).setOnClickListener(this);
		titleList.get(3).setOnClickListener(this);
		((Button)findViewById(R.id.app_back)).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
			}
		});
		getNews(0);
	}
	
	/**
	 * pageIndex is stored when the request is sent and stepped back if it fails, so more() asks for
	 * a failed page again.
	 */
	private void getDataByPage(int pageIndex_) {
		pageIndex = pageIndex_;
		RequestParams rp = new RequestParams();
		rp.put("page", pageIndex);
		rp.put("rows", 10);
		// These capture the tab and page at send time. The user can switch tabs or ask for more
		// while the request is still in flight.
		final int requestIndex = _index;
		final int requestPage = pageIndex_;
		new HttpUtils().post(this, "mobile/zixun/list/" + classIdList[_index],
				rp, new HttpUtils.HttpCompletionHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String result) {
						// Example: a request for tab 0 is sent, then the user taps tab 2 so _index
						// becomes 2. The late tab-0 reply is dropped instead of being mixed into
						// tab 2's list.
						if (requestIndex != _index) {
							return;
						}
						// A page-1 reply replaces the list, as for a tab switch or refresh. Any
						// later page is appended.
						if (requestPage == 1) {
							listData.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						showInfomationList(result);
					}

					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						Toast.makeText(AdvertisementList.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
						// The rollback happens only if no newer request has changed pageIndex. For
						// example, if page 3 fails while pageIndex is still 3, it becomes 2 and
						// the next more() asks for page 3 again.
						if (pageIndex == requestPage) {
							pageIndex = requestPage - 1;
						}
					}
				});
	}

	private void moreInfomationList(int pageIndex) {
		getDataByPage(pageIndex + 1);
	}

	private void showInfomationList(String result) {
		try {
			JSONObject ret = new JSONObject(result);
			// A missing "results" key, or a bad item, throws JSONException, which is only logged.
			// Items added before the bad one stay in the list, and handlePage is skipped.
			JSONArray list = ret.getJSONArray("results");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);

				AdvertisementInfo advertisementInfo = new AdvertisementInfo(obj);
				listData.add(advertisementInfo);
			}
			handlePage(ret);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// A NullPointerException here shows the "加载失败" toast instead of crashing.
			Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Object refreshing() {
		// Returns null, so refreshed() skips its body when handed that value. Instead, the page-1
		// reply clears and refills the list.
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		if (obj != null) {
			listData.clear();
			pageIndex = 0;
			showInfomationList((String) obj);
		}
	}

	@Override
	public void more() {
		moreInfomationList(pageIndex);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.zh_activity_advertisement);
		setListView(R.id.listView_advertisement_Id);
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {

		View view = convertView;
		// A new row is inflated only when there is no convertView to reuse.
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.zh_advertisement_item, null);
		}
		TextView text = (TextView) view
				.findViewById(R.id.textView_advertisement_item_Id);
		text.setText(listData.get(position).getTitle());

		text = (TextView) view
				.findViewById(R.id.textView_advertisement_item2_Id);
		text.setText(listData.get(position).getFrom());

		text = (TextView) view
				.findViewById(R.id.textView_advertisement_item3_Id);
		text.setText(listData.get(position).getLastEditDate());

		ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
		String imgUrl = listData.get(position).getImageUrl();
		// A null value, the text "null" or an empty path hides the image. Otherwise the relative
		// path is joined to a fixed host before loading.
		if (imgUrl == null || imgUrl.equals("null") || imgUrl.equals("")) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			imgUrl = "http://mobi.example-media.example" + imgUrl;
			Glide.with(this).load(imgUrl).centerCrop()
					.placeholder(R.drawable.default_image).crossFade()
					.into(iv);
		}

		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = new Intent(this, TuituizuActivity.class);
		String ContentId = listData.get(position - 1).getContentID();
		intent.putExtra("ContentId", ContentId);
		startActivity(intent);
	}

	private void getNews(int idx) {
		_index = idx;
		// Clearing the list and notifying at once removes the old category's rows before the new
		// reply arrives.
		listData.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		for (int i = 0; i < titleList.size(); i++) {
			if (i == _index) {
				titleList.get(i).setTypeface(Typeface
						.defaultFromStyle(Typeface.BOLD));
			} else {
				titleList.get(i).setTypeface(Typeface
						.defaultFromStyle(Typeface.NORMAL));
			}
		}
		getDataByPage(1);
	}

	@Override
	public void onClick(View v) {
		// Each tab id maps to the index of its entry in classIdList.
		switch (v.getId()) {
		case R.id.tv_title_1:
			getNews(0);
			break;
		case R.id.tv_title_2:
			getNews(1);
			break;
		case R.id.tv_title_3:
			getNews(2);
			break;
		case R.id.tv_title_4:
			getNews(3);
			break;
		}

	}
}
