/*
 * Shows the help layout, with a back button that acts like the system back key, and overrides
 * BaseActivity's __show with an empty body.
 */
package com.sun.tuituizu.activity;

import android.os.Bundle;
import android.view.View;

import com.sun.tuituizu.R;
import com.valnevex.lib.baseworld.activity.BaseActivity;

/**
 * The task helper: tells how points are earned and spent.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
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
