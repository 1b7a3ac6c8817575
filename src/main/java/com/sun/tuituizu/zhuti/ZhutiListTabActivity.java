/*
 * Lists theme activities filtered by a status string, `_command`, sent as `subjectStats`, in pages
 * of 10 rows. A drop-down offers "正在进行" and "即将进行", and a second tab selects "已结束"; each switch
 * clears `listData` and reloads page 1. Replies are appended with items whose id is already listed
 * skipped, and a reply for a superseded status is discarded. `more` requests the page after
 * `pageIndex`. Tapping a row opens the detail screen with request code 24, whose result updates
 * that row's enrollment count.
 */
package com.sun.tuituizu.zhuti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.ZhutiInfo;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.utils.HttpUtils.HttpCompletionHandler;
import com.valnevex.lib.baseworld.widget.PopMenu;
import com.valnevex.widget.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题活动列表
 * 
 */
public class ZhutiListTabActivity extends AdapterActivity<ZhutiInfo> implements OnClickListener {
	/**
	 * Holds the page last requested; it is set when a request starts, not when it succeeds, and is
	 * 0 before the first load.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;	
	private PopMenu _popMenu;
	private ArrayList<String[]> menus;
	/**
	 * Starts at the first drop-down value, so the initial load shows ongoing activities.
	 */
	private String _command = "正在进行";
	
	private HashMap<String, View> images = new HashMap<String, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getDataByPage(pageIndex + 1);

		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_list)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_photos)).setOnClickListener(this);

		
		menus = new ArrayList<String[]>();
		// A single option set, read as index 0 whenever the drop-down opens.
		menus.add(new String[] { "正在进行", "即将进行" });

		_popMenu = new PopMenu(this);
		_popMenu.setOnItemClickListener(popmenuItemClickListener);

	}

	/**
	 * 获取主题活动列表
	 * 
	 * @param _pageIndex
	 *            页数
	 */
	private void getDataByPage(final int _pageIndex) {
		pageIndex = _pageIndex;
		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(pageIndex));
		rp.put("rows", "10");
		rp.put("subjectStats", _command);
		// Captured at request time: if the status changes before the reply arrives, e.g. from
		// "正在进行" to "已结束", the late reply is dropped instead of mixing into the new list.
		final String command = _command;
		HttpUtils hu = new HttpUtils();
		hu.post(this, "subject/list", rp, new HttpCompletionHandler() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				if (command.equals(_command)) {
					// A page 1 reply replaces the list, which is how refresh and status switches
					// reset it.
					if (_pageIndex == 1) {
						listData.clear();
					}
					showInfomationList(result);
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				arg0.printStackTrace();
				Toast.makeText(ZhutiListTabActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

    /**
     * Given the last requested page n, asks for n + 1.
     */
    private void moreInfomationList(int _pageIndex) {
        getDataByPage(_pageIndex + 1);
    }

    private void showInfomationList(String result) {
        try {
            JSONObject data = new JSONObject(result).getJSONObject("data");
            // An empty result skips parsing, but `handlePage` still receives the data object.
            boolean emptyResult = data.getBoolean("emptyResult");
            if (!emptyResult) {
                JSONArray list = data.getJSONArray("results");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject zhuti = list.getJSONObject(i);

                    ZhutiInfo info = new ZhutiInfo(zhuti);

                    // Items already present by id are skipped, so overlapping pages do not
                    // duplicate rows; each check is a linear scan.
                    if (!checkObjectExists(info)) {
                        listData.add(info);
                    }
                }
            }
            handlePage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	private boolean checkObjectExists(ZhutiInfo object) {
		
		for(ZhutiInfo info : listData) {
			if(info.getId().equals(object.getId()))
				return true;
		}
			
		return false;
	}

    @Override
    public Object refreshing() {
        // The reply arrives through showInfomationList, not through the returned value. Existing
        // rows are replaced when page 1 arrives.
        getDataByPage(1);
        return null;
    }
    
	@Override
	public void refreshed(Object refreshObject) {
		// Only a non-null reply string is parsed, after the list is cleared and `pageIndex` reset
		// to 0.
		if (refreshObject != null) {
			listData.clear();
			pageIndex = 0;
			showInfomationList((String) refreshObject);
		}
	}

	@Override
	public void more() {
		moreInfomationList(pageIndex);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.zhuti_huodong_list_activity);
		setListView(R.id.zhuti_list_view);
		showEmptyView(1);
	}

	@Override
	protected View getView(final int position, View convertView) {
		View view = convertView;
		// A recycled row is reused, so every field below is rewritten to avoid showing a previous
		// item's values.
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.zhuti_huodong_list_item, null);
		}
		ZhutiInfo info = listData.get(position);
		
		((TextView) view.findViewById(R.id.tv_title)).setText(info.getTitle());
		((TextView) view.findViewById(R.id.tv_time)).setText(info.getStarttime() + " - " + info.getEndtime());
		((TextView) view.findViewById(R.id.tv_address)).setText(info.getSubplace());
		// Ended activities hide the status and the enrollment count.
		if (info.getSubjectStats().equals("已结束")) {
			((TextView) view.findViewById(R.id.tv_status)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tv_en)).setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.tv_status)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_status)).setText(info.getSubjectStats());
			((TextView) view.findViewById(R.id.tv_en)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_en)).setText("已报名：" + String.valueOf(info.getAmount()));	
		}
		((SmartImageView) view.findViewById(R.id.img_pic)).setImageResource(R.drawable.line_bg_gray);// 防止view错乱
		
		// The placeholder set just above stays when the item has no pictures.
		if (info.getPiclist().size() > 0) {
			((SmartImageView) view.findViewById(R.id.img_pic)).setImageUrl(info.getPiclist().get(0));
		}
		
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position 0 is not a data row, so data index is position minus 1: position 3 opens
		// `listData` item 2.
		if (position > 0) {
			Intent intent = new Intent(this, ZhutiHuodongDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", listData.get(position - 1));
			intent.putExtras(bundle);	
			startActivityForResult(intent, 24);
		}
	}

	@Override
	public void __show() {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.tv_list:
			_popMenu.clearAllItems();
			_popMenu.addItems(menus.get(0));
			_popMenu.showAsDropDown(v);
			break;
		case R.id.tv_photos:
			// Tapping the already selected "已结束" tab does not reload.
			if (!_command.equals("已结束")) {
				((TextView) findViewById(R.id.tv_photos)).setTextColor(Color.parseColor("#e63428"));
				((TextView) findViewById(R.id.tv_photos)).setBackgroundResource(R.drawable.my_info_tab_state_selected);
				((TextView) findViewById(R.id.tv_list)).setTextColor(Color.parseColor("#000000"));
				((TextView) findViewById(R.id.tv_list)).setBackgroundResource(R.drawable.my_info_tab_state_normal);
				_command = "已结束";
				// Clearing and notifying before the request removes the old status's rows
				// immediately.
				listData.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getDataByPage(1);
			}
			break;
		default:
			break;
		}
	}
	
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.textView);
			String value = textView.getText().toString();
			System.out.println("下拉菜单点击" + position + ",value = " + value);

			// The tapped row's text becomes the status filter sent to the server.
			_command = value;
			listData.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getDataByPage(1);
			
			((TextView) findViewById(R.id.tv_list)).setTextColor(Color.parseColor("#e63428"));
			((TextView) findViewById(R.id.tv_list)).setBackgroundResource(R.drawable.my_info_tab_state_selected);
			((TextView) findViewById(R.id.tv_photos)).setTextColor(Color.parseColor("#000000"));
			((TextView) findViewById(R.id.tv_photos)).setBackgroundResource(R.drawable.my_info_tab_state_normal);
			_popMenu.dismiss();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 24:
				// The first listed item with the returned id gets the new amount, and the method
				// returns after one refresh; nothing changes when the adapter is still null.
				String id = data.getStringExtra("id");
				int enlist = data.getIntExtra("enlist", 0);
				if (adapter != null) {
					for (int i=0; i<listData.size(); i++) {
						ZhutiInfo info = listData.get(i);
						if (info.getId().equals(id)) {
							info.setAmount(enlist);
							adapter.notifyDataSetChanged();
							return;
						}
					}					
				}
				break;
			}
		}
	}
}
