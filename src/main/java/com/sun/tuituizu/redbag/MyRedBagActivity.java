/*
 * Menu screen that opens the red packet list in one of two modes. Each button acts only when
 * UserInfo.check(this) returns true.
 */
package com.sun.tuituizu.redbag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.activity.BaseActivity;

public class MyRedBagActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_redbag_activity);
		((Button) findViewById(R.id.btn_send_list))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btn_get_list))
				.setOnClickListener(this);
		((Button) findViewById(R.id.app_back)).setOnClickListener(this);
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
		case R.id.btn_send_list:
			if (UserInfo.check(this)) {
				Intent intent2 = new Intent(this, RedBagListActivity.class);
				// Type 2 selects the sent list. RedBagListActivity treats 1 as received and any
				// other value as sent.
				intent2.putExtra("type", 2);
				startActivity(intent2);
			}
			break;
		case R.id.btn_get_list:
			if (UserInfo.check(this)) {
				Intent intent = new Intent(this, RedBagListActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			break;
		}
	}

}
