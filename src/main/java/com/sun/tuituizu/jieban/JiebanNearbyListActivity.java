/*
 * Shows a pull-to-refresh list of nearby accounts loaded from the server for the user's current
 * coordinates. onCreate fills one shared RequestParams with zero filters, the user id and the
 * coordinates. If UserInfo already holds a location, page 1 loads at once. Otherwise a GPS error
 * view is shown and a Baidu LocationClient is started; its first valid fix updates UserInfo and
 * the params, stops the client, hides the error view and loads page 1. Each response is parsed
 * into NearbyInfo rows, skipping accounts already listed. Tapping a row opens the user's own
 * profile, or fetches detail through XiehouDetailProxy and then opens the detail screen.
 */
package com.sun.tuituizu.jieban;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.activity.HomeSearchActivity;
import com.sun.tuituizu.model.DistanceUtils;
import com.sun.tuituizu.model.NearbyInfo;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.sun.tuituizu.tuituizuren.MyInfoActivity;
import com.valnevex.lib.baseworld.activity.AdapterActivity;
import com.valnevex.lib.baseworld.main.MainTabHelper;
import com.valnevex.lib.baseworld.utils.HttpUtils;
import com.valnevex.widget.image.SmartImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiebanNearbyListActivity extends
		AdapterActivity<NearbyInfo> implements View.OnClickListener {
	/**
	 * Parameters for the list requests made by getDataByPage; the location callback overwrites lat
	 * and lng in place, so later requests carry the newest fix.
	 */
	private RequestParams _rp = new RequestParams();
	/**
	 * Created only when no location was known in onCreate and null otherwise, which is why onPause
	 * and onResume check it before use.
	 */
	private LocationClient mLocationClient = null;
	/**
	 * Inflated on first use by showErrorLayout and kept so hideErrorLayout can hide the same view.
	 */
	private LinearLayout mGpsErrorView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The filters are fixed at 0. The id and coordinates are copied from UserInfo here, the
		// coordinates again when a fix arrives.
		_rp.put("sex", 0);
		_rp.put("age", 0);
		_rp.put("high", 0);
		_rp.put("id", UserInfo.user_id);
		_rp.put("lat", UserInfo.lat);
		_rp.put("lng", UserInfo.lng);
		if(UserInfo.isLocation) {
			getDataByPage(1);
		} else {
			// No list request can be sent without a location, so the empty view gives way to the
			// GPS error view until a fix arrives.
			hideEmptyView();
			showErrorLayout();
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Only GPS, network and offline fixes count as a valid location
					switch (location.getLocType()) {
					case BDLocation.TypeGpsLocation:
					case BDLocation.TypeNetWorkLocation:
					case BDLocation.TypeOffLineLocation:
						UserInfo.lat = location.getLatitude();
						UserInfo.lng = location.getLongitude();
						UserInfo.city = location.getCity();
						_rp.put("lat", UserInfo.lat);
						_rp.put("lng", UserInfo.lng);
						// Stopping after the first valid fix ends the periodic scanning;
						// isLocation becoming true also stops onResume from starting the client
						// again.
						mLocationClient.stop();
						// Must be set before getDataByPage, which sends nothing while isLocation
						// is false.
						UserInfo.isLocation = true;

						hideErrorLayout();
						getDataByPage(1);
						break;
					default:
						// Any other result type leaves the client running, so the next scan, one
						// span later, tries again.
						UserInfo.isLocation = false;
					}

				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			// Coordinates come back in Baidu's bd09ll system, and these are the values stored in
			// UserInfo and sent to the server.
			option.setCoorType("bd09ll");
			// Repeat interval in milliseconds; with it, fixes keep arriving every second until
			// stop() is called.
			int span = 1000;
			option.setScanSpan(span);
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			option.setLocationNotify(true);
			option.setIsNeedLocationDescribe(true);
			option.setIsNeedLocationPoiList(true);
			option.setIgnoreKillProcess(false);
			option.SetIgnoreCacheException(false);
			option.setEnableSimulateGps(false);
			
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
		
		findViewById(R.id.tv_xiehou).setOnClickListener(this);
		findViewById(R.id.tv_jieban).setOnClickListener(this);
		findViewById(R.id.tv_invite).setOnClickListener(this);
		findViewById(R.id.tv_nearby).setOnClickListener(this);
		findViewById(R.id.layout_search).setOnClickListener(this);
	}
	
	private void showErrorLayout() {
		if(mGpsErrorView == null) {
			// Inflated without a parent, so the layout params and centering are set by hand on the
			// next lines.
			mGpsErrorView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.gps_error_layout, null);
			mGpsErrorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mGpsErrorView.setGravity(Gravity.CENTER);
		}
		mGpsErrorView.setVisibility(View.VISIBLE);
		
		((ViewGroup)listView.getParent().getParent()).addView(mGpsErrorView);
	}
	
	private void hideErrorLayout() {
		// Only hides the view; it stays attached to the list's container.
		if(mGpsErrorView != null) {
			mGpsErrorView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The client only needs pausing while it is still searching, because it stops itself once
		// a fix has been taken.
		if(!UserInfo.isLocation) {
			if(mLocationClient != null) {
				mLocationClient.stop();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!UserInfo.isLocation) {
			if(mLocationClient != null) {
				mLocationClient.start();
			}
		}
	}

	/**
	 * This does nothing until a location is known. The request always uses the parameters of _rp.
	 */
	private void getDataByPage(final int _pageIndex) {
		if (UserInfo.isLocation) {
			HttpUtils hu = new HttpUtils();
			hu.post(this, "mobile/account/near/list", _rp,
					new HttpUtils.HttpCompletionHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(String result) {
							// The page index is not sent in _rp; it only decides whether old rows
							// are cleared. Page 1 is a fresh load, so the rows are cleared and the
							// adapter notified before the new data is parsed.
							if (_pageIndex == 1) {
								listData.clear();
								if (adapter != null) adapter.notifyDataSetChanged();
							}
							showInfomationList(result);
							listView.onRefreshComplete();
						}

						@Override
						public void onFailure(Throwable throwable) {
							throwable.printStackTrace();
							Toast.makeText(JiebanNearbyListActivity.this,
									R.string.app_loading_fail,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private void moreInfomationList(int _pageIndex) {
		getDataByPage(_pageIndex + 1);
	}

	@SuppressWarnings("unchecked")
	private void showInfomationList(String result) {
		try {
			JSONObject ret = new JSONObject(result);
			// errcode 0 means success with a "data" array; any other value shows the server's
			// errmsg as a toast.
			int errcode = ret.getInt("errcode");
			if (errcode == 0) {
				JSONArray list = ret.getJSONArray("data");
				for (int i = 0; i < list.length(); i++) {
					JSONObject nearby = list.getJSONObject(i);
					NearbyInfo info = new NearbyInfo(nearby);
					// Rows are matched by account id, so an account already in listData adds no
					// second row.
					if (!checkObjectExists(info)) {
						listData.add(info);
					}
				}
				// A new adapter is built and set after every parse, so the list redraws from the
				// whole of listData.
				adapter = new Adapter(this);
				listView.setAdapter(adapter);
				if(listData.size() == 0) {
					Toast.makeText(this, "未找到附近用户！", Toast.LENGTH_SHORT).show();
				}

				handlePage(ret);
			} else {

				String errmsg = ret.getString("errmsg");
				Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan comparing account ids with equals, so each existing row's id must be non-null.
	 */
	private boolean checkObjectExists(NearbyInfo object) {
		for (NearbyInfo info : listData) {
			if (info.getAccount().getId().equals(object.getAccount().getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object refreshing() {
		getDataByPage(1);
		return null;
	}

	@Override
	public void refreshed(Object result) {

		if (result != null) {
			listData.clear();
			showInfomationList((String) result);

		}

	}

	@Override
	public void more() {

	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.jieban_nearby_list_activity);
		setListView(R.id.nearby_list_view);
		showEmptyView(1);
		

	}

	@Override
	protected View getView(int position, View convertView) {
		// A recycled row view is reused when given; otherwise a new row is inflated.
		View view = convertView;
		if (view == null) {

			view = LayoutInflater.from(this.getApplicationContext()).inflate(
					R.layout.nearby_list_item, null);
		}
		((SmartImageView) view.findViewById(R.id.img_personPic))
				.setImageResource(R.drawable.default_image);
		// The default image is set first, so a recycled row never keeps the previous account's
		// picture when this account has none.
		if (listData.get(position).getAccount().getPersonPic() != null) {
			((SmartImageView) view.findViewById(R.id.img_personPic))
					.setImageUrl(listData.get(position).getAccount()
							.getPersonPic());
		}
		((TextView) view.findViewById(R.id.tv_name)).setText(listData.get(
				position).getAccount().getNickname());
		((TextView) view.findViewById(R.id.tv_distance)).setText(DistanceUtils
				.format(listData.get(position).getDistance()));

		// Only the exact string "女" selects the female icon and background; any other value shows
		// the male ones.
		if (listData.get(position).getAccount().getSex().equals("女")) {
			((ImageView) view.findViewById(R.id.img_sex))
					.setImageResource(R.drawable.icon_female);
			view.findViewById(R.id.layout_sex).setBackgroundResource(
					R.drawable.corner_bg_sex_female);
		} else {
			((ImageView) view.findViewById(R.id.img_sex))
					.setImageResource(R.drawable.icon_male);
			view.findViewById(R.id.layout_sex).setBackgroundResource(
					R.drawable.corner_bg_sex_male);

		}

		((TextView) view.findViewById(R.id.tv_age)).setText(String
				.valueOf(listData.get(position).getAge()));

		// The address is hidden when it is empty or the literal text "null".
		if (!listData.get(position).getAccount().getAddress().equals("")
				&& !listData.get(position).getAccount().getAddress()
						.equals("null")) {
			view.findViewById(R.id.tv_address).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_address)).setText(listData
					.get(position).getAccount().getAddress());
		} else {
			view.findViewById(R.id.tv_address).setVisibility(View.GONE);
		}

		// A height of 170 is shown as "170cm"; zero or a negative value hides the field.
		if (listData.get(position).getAccount().getHigh() > 0) {
			view.findViewById(R.id.tv_high).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_high)).setText(String.format(
					"%dcm",
					listData.get(position).getAccount().getHigh()));
		} else {
			view.findViewById(R.id.tv_high).setVisibility(View.GONE);
		}

		if (!listData.get(position).getAccount().getDegree().equals("")
				&& !listData.get(position).getAccount().getDegree()
						.equals("null")) {
			view.findViewById(R.id.tv_degree).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_degree)).setText(listData
					.get(position).getAccount().getDegree());
		} else {
			view.findViewById(R.id.tv_degree).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Position 0 is skipped and row position - 1 is read, so position 1 opens listData[0] and
		// a position past listData.size() does nothing.
		if (position > 0 && position <= listData.size()) {
			NearbyInfo _info = listData.get(position - 1);
			// The user's own account opens MyInfoActivity with request code 2.
			if (_info.getAccount().getId().equals(UserInfo.user_id)) {
				Intent _intent = new Intent(this, MyInfoActivity.class);
				_intent.putExtra("user_id", _info.getAccount().getId());
				startActivityForResult(_intent, 2);
			} else {
				// For another account, the detail screen opens only inside the success callback,
				// after the detail has been fetched.
				XiehouDetailProxy proxy = new XiehouDetailProxy(this);
				proxy.getXiehouDetail(_info.getAccount().getId(),
						new XiehouDetailProxy.OnGetXiehouDetailProxyListener() {
							
							@Override
							public void onGetDetailSuccessed(XiehouInfo info) {
								Intent _intent = new Intent(JiebanNearbyListActivity.this, JiebanXiehouDetailActivity.class);
								Bundle _b = new Bundle();
								_b.putSerializable("info", info);
								_intent.putExtras(_b);
								startActivity(_intent);
							}
						});
			}

		}

	}

	@Override
	public void __show() {

	}

	@Override
	public void onClick(View v) {
		// The three tab labels switch tabs through MainTabHelper with indexes 10, 12 and 0;
		// tv_nearby has no action.
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.tv_invite:
			MainTabHelper.getInstance().changeVIew(10);
			break;
		case R.id.tv_jieban:
			MainTabHelper.getInstance().changeVIew(12);
			break;
		case R.id.tv_xiehou:
			MainTabHelper.getInstance().changeVIew(0);
			break;
		case R.id.layout_search:
			Intent _intent = new Intent(this, HomeSearchActivity.class);
			startActivity(_intent);
			break;
		case R.id.tv_nearby:
			break;
		}
	}

	private void clearPosition() {
		RequestParams _rp = new RequestParams();
		HttpUtils hu = new HttpUtils();
		String url = String.format("mobile/account/clear/position/%s",
				UserInfo.user_id);
		hu.post(this, url, _rp, new HttpUtils.HttpCompletionHandler() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					String errmsg = ret.getString("errmsg");
					Toast.makeText(JiebanNearbyListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}
}
