/*
 * Shows a paged list of scenery items fetched from "mobile/piao/list" and lets the user open an
 * item's detail screen or jump to a question list. getDataByPage posts the page number, a fixed
 * row count and the current _command type. On success, showInfomationList parses the JSON into
 * listData, skipping ids already present, and then hands the response to handlePage. onCreate
 * loads page 1, pull-to-refresh reloads page 1, and more() asks for the page after pageIndex,
 * which advances only when a response succeeds.
 */
package com.sun.tuituizu.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.exchange.ScenicDetailActivity;
import com.sun.tuituizu.model.SceneryInfo;
import com.sun.tuituizu.question.QuestionListActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PiaoTabActivity extends AdapterActivity<SceneryInfo> implements View.OnClickListener{

	private int pageIndex = 0;
	private int pageSize = 10;

	private HashMap<String, View> images = new HashMap<String, View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataByPage(1);
		((LinearLayout)findViewById(R.id.layout_tab1)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_tab2)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_tab3)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_tab4)).setOnClickListener(this);
		findViewById(R.id.app_back).setOnClickListener(this);
	}
	
	/**
	 * Sent as the request's type parameter and forwarded to the detail screen as its "type" extra.
	 */
	private String _command = "景区"; //景区/影院/代金券
	private String[] _commandList = { "景区", "影院", "代金券"};

	/**
	 * pageIndex is set only when the request succeeds, so a failed page is asked for again. The row
	 * count is always "10", whatever pageSize holds.
	 */
	private void getDataByPage(final int _pageIndex) {
		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(_pageIndex));
		rp.put("rows", "10");
		rp.put("type", _command);
		new HttpUtils().post(this, "mobile/piao/list", rp, new HttpUtils.HttpCompletionHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				pageIndex = _pageIndex;
				// Page 1 replaces the list so a refresh drops stale rows; later pages append.
				if (_pageIndex == 1) listData.clear();
				showInfomationList(result);
			}

			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				Toast.makeText(PiaoTabActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void moreInfomationList(int _pageIndex){
		// Example: after page 2 succeeds pageIndex is 2, so this asks for page 3; if page 3 fails
		// pageIndex stays 2 and page 3 is asked for again next time.
		getDataByPage(_pageIndex + 1);
	}
	
	private void showInfomationList(String result){
		try {
			JSONObject ret = new JSONObject(result);
			// When emptyResult is true no rows are added, but handlePage still receives the
			// response.
			boolean emptyResult = ret.getBoolean("emptyResult");
			if(!emptyResult){
				JSONArray list = ret.getJSONArray("results");
				for (int i = 0; i < list.length(); i++) {
					JSONObject scenic = list.getJSONObject(i);
					SceneryInfo sceneryInfo = new SceneryInfo(scenic);
					// Rows whose id is already in listData are skipped so overlapping pages show
					// no duplicates; each check scans the whole list.
					if(!checkObjectExists(sceneryInfo)) listData.add(sceneryInfo);
				}
			}
			handlePage(ret);
		} catch (JSONException e) {
			// A malformed response is only logged, and handlePage is not called for it.
			e.printStackTrace();
		}
	}
	
	private boolean checkObjectExists(SceneryInfo object) {
		for (SceneryInfo _object : listData) {
			if (_object.getId().equals(object.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object refreshing() {
		// Returns null at once; the fetched page reaches listData through getDataByPage's
		// callback, which clears the list for page 1.
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		// Only a non-null String result is parsed; it resets pageIndex to 0 and rebuilds the list
		// from it.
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
		setContentView(R.layout.tab_piao_list_activity);
		setListView(R.id.scenic_list_view);
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.scenic_list_item, null);
		}
		
		String name = listData.get(position).getName();
		// Names over 18 characters are cut to their first 18 plus "...", so a 20-character name
		// shows as 21 characters.
		if(name.length() > 18) name = name.substring(0, 18) + "...";
		
		((TextView) view.findViewById(R.id.tv_name)).setText(name);
		((TextView) view.findViewById(R.id.tv_address)).setText(listData.get(position).getAddress());
		((TextView) view.findViewById(R.id.tv_price)).setText(listData.get(position).getJifen() + "积分");
		((TextView) view.findViewById(R.id.tv_take_way)).setText(listData.get(position).getTakeWay());
		
		String imgUrl = listData.get(position).getPreviewPic();
		ImageView iv = (ImageView) view.findViewById(R.id.img_preview_pic);
		Glide.with(this).load(imgUrl).centerCrop().placeholder(R.drawable.default_image).crossFade().into(iv);
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, ScenicDetailActivity.class);
		Bundle bundle = new Bundle();
		// The clicked position is one ahead of listData, so position 1 opens the first item.
		bundle.putSerializable("scenery", listData.get(position - 1));
		intent.putExtras(bundle);
		intent.putExtra("type", _command);
		startActivity(intent);
	}
	
	@Override
	public void __show() {
	}

	@Override
	public void onClick(View v) {
		// type stays 0 for the back button and for any unmatched view such as layout_tab1, so no
		// question list opens for them.
		int type = 0;
		switch (v.getId()) {
		case R.id.layout_tab4:
			type = 1;
			break;
		case R.id.layout_tab3:
			type = 5;
			break;
		case R.id.layout_tab2:
			type = 6;
			break;
		case R.id.app_back:
			onBackPressed();
			break;
		}
		if (type > 0) {
			Intent intent = new Intent(this, QuestionListActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

}
