/*
 * Paged list of the current user's red packets: received ones when the "type" extra is 1, sent
 * ones otherwise. The type fixes the server command, the titles and which party each row shows.
 * Pages of ten are posted to the command plus the user id. showInfomationList parses the JSON
 * reply, appends entries whose id is not yet listed, updates the total and hands paging data to
 * handlePage. Tapping a row opens RedBagOpenActivity for a result, and the returned id and state
 * update the matching row in place.
 */
package com.sun.tuituizu.redbag;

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
import com.sun.tuituizu.model.RedBagInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.lib.baseworld.widget.CircleImageView;
import com.valnevex.lib.baseworld.widget.PopMenu;
import com.valnevex.widget.image.SmartImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBagListActivity extends AdapterActivity<RedBagInfo> implements
		View.OnClickListener {

	private Button mAppBackButton = null;

	/**
	 * 1 means received and any other value means sent; read from the "type" extra.
	 */
	private int mType = 0;

	/**
	 * Last page requested. It is set when the request is sent, not when it succeeds, and more()
	 * asks for the page after it.
	 */
	private int pageIndex = 0;

	/**
	 * Path prefix for the list request; getDataByPage appends the user id.
	 */
	private String _command = "";

	private PopMenu _popMenu;

	/**
	 * Year choices for the drop-down. Only index 0 is read, and it holds the two fixed labels.
	 */
	private ArrayList<String[]> menus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", 0);
		mAppBackButton = (Button) findViewById(R.id.app_back);
		mAppBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mType = getIntent().getIntExtra("type", 0);
		if (mType == 1) {
			_command = "redbag/recieve/list/";
			((TextView) findViewById(R.id.tv_list_title)).setText("收到的红包");
			((TextView) findViewById(R.id.tv_name)).setText(UserInfo.nickname
					+ "共收到");
			mStrNullMessage = "还未收到任何红包";
		} else {
			_command = "redbag/send/list/";
			((TextView) findViewById(R.id.tv_list_title)).setText("发出的红包");
			((TextView) findViewById(R.id.tv_name)).setText(UserInfo.nickname
					+ "共发出");
			mStrNullMessage = "还未赠送任何红包";
		}
		((TextView) findViewById(R.id.tv_text)).setVisibility(View.GONE);

		// The request is asynchronous, so its reply is handled after onCreate finishes, which is
		// after tv_amount is blanked below.
		getDataByPage(1);

		if (UserInfo.personPic != null && !UserInfo.personPic.equals("")) {
			((CircleImageView) findViewById(R.id.img_head))
					.setUrl(UserInfo.personPic);
		}
		((CircleImageView) findViewById(R.id.img_head))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_amount)).setText("");

		menus = new ArrayList<String[]>();
		menus.add(new String[] { "2015年", "2016年" });

		_popMenu = new PopMenu(
				this,
				getResources().getDimensionPixelSize(
						R.dimen.red_bag_list_tv_year_width));
		_popMenu.setOnItemClickListener(popmenuItemClickListener);
		((TextView) findViewById(R.id.tv_year))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						_popMenu.clearAllItems();
						_popMenu.addItems(menus.get(0));
						_popMenu.showAsDropDown(v);
					}
				});
	}

	/**
	 * Copies the chosen label into tv_year and closes the menu.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.textView);
			String value = textView.getText().toString();
			System.out.println("下拉菜单点击" + position + ",value = " + value);
			((TextView) findViewById(R.id.tv_year)).setText(value);
			_popMenu.dismiss();
		}
	};

	@Override
	public Object refreshing() {
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object obj) {
		// Clears the list and resets pageIndex only for a non-null result holding the raw JSON
		// text.
		if (obj != null) {
			listData.clear();
			pageIndex = 0;
			showInfomationList((String) obj);
		}
	}

	@Override
	public void more() {
		// Example: once page 1 has been requested, pageIndex is 1, so this asks for page 2.
		moreInfomationList(pageIndex);
	}

	private void getDataByPage(int _pageIndex) {
		pageIndex = _pageIndex;
		RequestParams rp = new RequestParams();
		rp.put("page", String.valueOf(_pageIndex));
		// Ten rows per page.
		rp.put("rows", "10");
		new HttpUtils().post(this, _command + UserInfo.user_id, rp,
				new HttpUtils.HttpCompletionHandler() {
					@Override
					public void onStart() {
					}

					public void onSuccess(String result) {
						showInfomationList(result);
					}

					public void onFailure(Throwable throwable) {
						throwable.printStackTrace();
						Toast.makeText(RedBagListActivity.this,
								R.string.app_loading_fail, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void moreInfomationList(int _pageIndex) {
		getDataByPage(_pageIndex + 1);
	}

	/**
	 * Expects data.emptyResult, data.results and data.pageInfo.totalQuantity. When emptyResult is
	 * true, the amount shows 0 and no rows are added. Otherwise each result becomes a RedBagInfo,
	 * and the amount shows totalQuantity. A missing field stops parsing with a logged
	 * JSONException, keeping any rows already added.
	 */
	private void showInfomationList(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONObject data = json.getJSONObject("data");
			boolean emptyResult = data.getBoolean("emptyResult");
			if (!emptyResult) {
				JSONArray list = data.getJSONArray("results");
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject redbag = list.getJSONObject(i);

						RedBagInfo info = new RedBagInfo(redbag);
						if (!checkObjectExists(info))
							listData.add(info);
					}
				}
				JSONObject pageInfo = data.getJSONObject("pageInfo");
				final int totalQuantity = pageInfo.getInt("totalQuantity");
				((TextView) findViewById(R.id.tv_amount)).setText(String
						.valueOf(totalQuantity));
			} else {
				((TextView) findViewById(R.id.tv_amount)).setText(String
						.valueOf(0));
			}

			((TextView) findViewById(R.id.tv_text)).setVisibility(View.VISIBLE);

			handlePage(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan comparing ids with equals, so each page costs list size times page size
	 * comparisons. It keeps a reloaded page 1 from duplicating rows.
	 */
	private boolean checkObjectExists(RedBagInfo object) {
		boolean exist = false;
		for (RedBagInfo info : listData) {
			if (info.getId().equals(object.getId())) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.red_bag_list_activity);
		setListView(R.id.red_bag_list_view);
		showEmptyView(1);
	}

	protected View getView(final int position, View convertView) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(this.getApplicationContext()).inflate(
					R.layout.redbag_list_item, null);
		}

		((SmartImageView) view.findViewById(R.id.img_head))
				.setImageResource(R.drawable.default_image);

		// Received lists show the sender's name and picture; sent lists show the recipient's.
		if (mType == 1) {
			((TextView) view.findViewById(R.id.tv_name)).setText(listData.get(
					position).getSendNickName());
			((TextView) view.findViewById(R.id.tv_coin)).setText(listData.get(
					position).getCoin());
			if (listData.get(position).getSendPersonPic() != null
					&& !listData.get(position).getSendPersonPic().equals("")) {
				((SmartImageView) view.findViewById(R.id.img_head))
						.setImageUrl(listData.get(position).getSendPersonPic());
			}
		} else {
			((TextView) view.findViewById(R.id.tv_name)).setText(listData.get(
					position).getRecieveNickName());
			((TextView) view.findViewById(R.id.tv_coin)).setText(listData.get(
					position).getCoin());
			if (listData.get(position).getRecievePersonPic() != null
					&& !listData.get(position).getRecievePersonPic().equals("")) {
				((SmartImageView) view.findViewById(R.id.img_head))
						.setImageUrl(listData.get(position)
								.getRecievePersonPic());
			}
		}
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			final int position, long id) {
		// Positions are offset by one: position 1 maps to listData index 0. Position 0, or any
		// position past the data, opens nothing.
		if (position > 0 && position <= listData.size()) {
			Intent intent = new Intent(this, RedBagOpenActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("redbag", listData.get(position - 1));
			intent.putExtras(bundle);
			// Request code 25 ties the reply to the matching case in onActivityResult.
			startActivityForResult(intent, 25);
		}
	}

	@Override
	public void __show() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 25:
				// Finds the first row with the returned id, copies the state into it and redraws.
				// State defaults to 0 when the extra is absent. Nothing changes if no row matches
				// or the adapter is not yet set.
				String id = data.getStringExtra("id");
				int state = data.getIntExtra("state", 0);
				if (adapter != null) {
					for (int i = 0; i < listData.size(); i++) {
						RedBagInfo info = listData.get(i);
						if (info.getId().equals(id)) {
							info.setState(state);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head:
			// The avatar opens the profile screen for the current user.
			Intent intent = new Intent(this, MyInfoActivity.class);
			intent.putExtra("user_id", UserInfo.user_id);
			startActivity(intent);
			break;
		}

	}

}
