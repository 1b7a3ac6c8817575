/*
 * Settings screen that sends four clicks through one listener: back, the bound-accounts screen,
 * the about screen, and logout. Logout runs UserInfo.logout with this context, then resets the
 * static UserInfo.user_id, then closes the screen.
 */
package com.sun.tuituizu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.activity.SettingAboutActivity;

/**
 * 设置: bound accounts, about, and logging out.
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_activity);
		// The activity is the click listener for all four views, and onClick tells them apart by
		// view id.
		findViewById(R.id.app_back).setOnClickListener(this);
		findViewById(R.id.layout_bind).setOnClickListener(this);
		findViewById(R.id.layout_about).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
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
		case R.id.layout_bind:
			startActivity(new Intent(this, BindActivity.class));
			break;
		case R.id.layout_about:
			startActivity(new Intent(this, SettingAboutActivity.class));
			break;
		case R.id.btn_logout:
			UserInfo.logout(this);
			// The static id is reset here separately from UserInfo.logout. Code that reads
			// UserInfo.user_id after this point sees the reset value.
			UserInfo.user_id = "";
			finish();
			break;
		}
	}
}
