/*
 * Lists flash-sale ("秒杀") scenic items page by page and redraws them every second so each row's
 * countdown stays current. getDataByPage posts the page, the row count and the _command type. Page
 * 1 replaces the list, and later pages are appended without duplicate ids. Once rows are added,
 * message 1 starts a redraw that reposts itself every 1000 ms while the command is "秒杀" and an
 * adapter exists; onDestroy removes pending messages to end that loop. getView estimates the
 * server's current time to choose each row's phase.
 */
package com.sun.tuituizu.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.exchange.ScenicDetailActivity;
import com.sun.tuituizu.model.SceneryInfo;
import com.sun.tuituizu.model.parseDateTime;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketMiaoShaActivity extends AdapterActivity<SceneryInfo> implements View.OnClickListener {

	private int pageIndex = 0;
	private int pageSize = 10;
	private String _command = "秒杀";
	/**
	 * Each message 1 notifies the adapter and schedules the next one a second later; if the
	 * adapter is still null, the chain stops instead of rescheduling.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (_command.equals("秒杀")) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataByPage(1);
		findViewById(R.id.app_back).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void getDataByPage(final int _pageIndex) {
		// pageIndex moves to the requested page before the response arrives, and the failure
		// branch moves it back by one only if no later request has changed it. Example: more() at
		// page 2 requests page 3, and if that fails pageIndex returns to 2, so the next more()
		// asks for page 3 again.
		pageIndex = _pageIndex;
		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(pageIndex));
		rp.put("rows", "10");
		rp.put("type", _command);
		new HttpUtils().post(this, "mobile/piao/list", rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				if (_pageIndex == 1) {
					listData.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				showInfomationList(result);
			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				if (pageIndex == _pageIndex)
					pageIndex = _pageIndex - 1;
				Toast.makeText(TicketMiaoShaActivity.this, R.string.app_loading_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void moreInfomationList(int _pageIndex) {
		getDataByPage(_pageIndex + 1);
	}

	private void showInfomationList(String result) {
		try {
			JSONObject ret = new JSONObject(result);
			// Unlike the ticket list, this response has no errcode or data wrapper: emptyResult
			// and results are read at the top level, and handlePage gets the whole object even
			// when the result is empty.
			boolean emptyResult = ret.getBoolean("emptyResult");
			if (!emptyResult) {
				JSONArray list = ret.getJSONArray("results");
				for (int i = 0; i < list.length(); i++) {
					JSONObject scenic = list.getJSONObject(i);
						SceneryInfo sceneryInfo = new SceneryInfo(scenic);
						if (!checkObjectExists(sceneryInfo))
							listData.add(sceneryInfo);
				}
				handler.sendEmptyMessage(1);
			}
			handlePage(ret);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean checkObjectExists(SceneryInfo object) {
		for (SceneryInfo info : listData) {
			if (info.getId().equals(object.getId()))
				return true;
		}
		return false;
	}

	@Override
	public Object refreshing() {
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
		setContentView(R.layout.ticket_miaosha_activity);
		setListView(R.id.ticket_listview);
		showEmptyView(1);
	}

	@Override
	protected View getView(int position, View convertView) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.miaosha_list_item, null);

		String name = listData.get(position).getName();
		if (name.length() > 18)
			name = name.substring(0, 18) + "...";
		((TextView) view.findViewById(R.id.tv_name)).setText(name);
		// Server time is estimated as the server time saved with the row plus the local time
		// elapsed since it was saved. Example: a saved server time T with 30000 ms elapsed gives T
		// + 30000.
		long elapsed = System.currentTimeMillis() - listData.get(position).getCurrentTime();
		long serverTime = listData.get(position).getServerTime() + elapsed;
		// Before the spike time the row shows no time and no button. Until the start it counts
		// down to the start, until the end it counts down to the end, and after that it shows as
		// ended.
		if (serverTime < listData.get(position).getSpikeTime()) {
			((TextView) view.findViewById(R.id.tv_address)).setText("");
			view.findViewById(R.id.layout_time).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.btn_go).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.btn_go).setVisibility(View.VISIBLE);
			if (serverTime < listData.get(position).getSpikeStartTime()) {
				// The first three entries of the array fill the hour, minute and second fields,
				// each padded to two digits.
				int[] time = parseDateTime.toIntArray(listData.get(position).getSpikeStartTime() - serverTime);
				view.findViewById(R.id.layout_time).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_type)).setText("距开始：");
				((TextView) view.findViewById(R.id.tv_hour)).setText(String.format("%02d", time[0]));
				((TextView) view.findViewById(R.id.tv_mintue)).setText(String.format("%02d", time[1]));
				((TextView) view.findViewById(R.id.tv_second)).setText(String.format("%02d", time[2]));
				((TextView) view.findViewById(R.id.btn_go)).setText("提醒我");
				((TextView) view.findViewById(R.id.btn_go)).setBackgroundResource(R.drawable.corner_bg_f6c64e);
			} else if (serverTime < listData.get(position).getSpikeEndTime()) {
				int[] time = parseDateTime.toIntArray(listData.get(position).getSpikeEndTime() - serverTime);
				view.findViewById(R.id.layout_time).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_type)).setText("距结束：");
				((TextView) view.findViewById(R.id.tv_hour)).setText(String.format("%02d", time[0]));
				((TextView) view.findViewById(R.id.tv_mintue)).setText(String.format("%02d", time[1]));
				((TextView) view.findViewById(R.id.tv_second)).setText(String.format("%02d", time[2]));
				((TextView) view.findViewById(R.id.btn_go)).setText("马上抢>");
				((TextView) view.findViewById(R.id.btn_go)).setBackgroundResource(R.drawable.corner_bg_red);
			} else {
				view.findViewById(R.id.layout_time).setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.btn_go)).setText("已结束");
				((TextView) view.findViewById(R.id.btn_go)).setBackgroundResource(R.drawable.corner_bg_high);
			}
			((TextView) view.findViewById(R.id.tv_address)).setText("开始时间："
					+ parseDateTime.format(listData.get(position).getSpikeStartTime(), "yyyy年MM月dd日 H:mm"));
		}

		String imgUrl = listData.get(position).getPreviewPic();
		ImageView iv = (ImageView) view.findViewById(R.id.img_preview_pic);
		Glide.with(this).load(imgUrl).centerCrop().placeholder(R.drawable.default_image).crossFade().into(iv);
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Intent intent = new Intent(this, ScenicDetailActivity.class);
			Bundle bundle = new Bundle();
			// The whole row at position minus one is sent as "scenery", with the command as type,
			// so position 1 opens the first item.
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
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		}
	}
}
