/*
 * My-points screen that shows the static UserInfo points balance, the total points and the points
 * used. It opens the points history after UserInfo.check passes.
 */
package com.sun.tuituizu.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;

/**
 * 我的积分: the points balance, the total earned and the points used; opens the points history.
 */
public class IntegralDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_detail_activity);
		findViewById(R.id.app_back).setOnClickListener(this);
		findViewById(R.id.layout_list).setOnClickListener(this);
	}

	/**
	 * The values come from static UserInfo fields rather than from the intent, so they show
	 * whatever those fields hold when this runs.
	 */
	@Override
	public void __show() {
		((TextView) findViewById(R.id.tv_jifen)).setText(String.valueOf(UserInfo.jifen));
		((TextView) findViewById(R.id.tv_all)).setText(String.valueOf(UserInfo.AllPoints));
		((TextView) findViewById(R.id.tv_used)).setText(String.valueOf(UserInfo.DuiHuanPoints));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.app_back) {
			onBackPressed();
		} else if (UserInfo.check(this)) {
			startActivity(new Intent(this, IntegralListActivity.class));
		}
	}
}
