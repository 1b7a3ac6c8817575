package com.sun.tuituizu.exchange;

import android.os.Bundle;
import android.view.View;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

/** Says that this scenic spot's tickets cannot be had for points now. */
public class ScenicClosedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_closed_activity);
		findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void __show() {
	}
}
