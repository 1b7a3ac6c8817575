package com.sun.tuituizu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

/**
 * The place picker. With no map to pick on, the place is named in a box (the city of the
 * current fix is offered) and the coordinates are those of the location client's fix, 0 when
 * there is none. Returns RESULT_OK with "name", "lat" and "lng".
 */
public class BaiduMapSelectPositonActivity extends BaseActivity implements View.OnClickListener {
	private LocationClient mLocationClient;
	private double lat, lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map_select_position);
		findViewById(R.id.app_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location.getLocType() == BDLocation.TypeNoFix)
					return;
				lat = location.getLatitude();
				lng = location.getLongitude();
				EditText edt = (EditText) findViewById(R.id.edt_name);
				if (location.getCity() != null && edt.getText().length() == 0)
					edt.setText(location.getCity());
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			String name = ((EditText) findViewById(R.id.edt_name)).getText().toString().trim();
			if (name.equals("")) {
				Toast.makeText(this, "请输入地点名称！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("name", name);
			data.putExtra("lat", lat);
			data.putExtra("lng", lng);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void __show() {
	}
}
