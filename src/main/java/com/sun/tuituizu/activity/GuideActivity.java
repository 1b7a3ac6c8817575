package com.sun.tuituizu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sun.tuituizu.R;

/**
 * The first-run intro the home screen opens once: what the app offers, and a button to begin.
 * Finishing it marks the intro done ("PageFinish"/"isFinish"), after which the home screen checks
 * for updates.
 */
public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_intro_activity);
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences("PageFinish", MODE_PRIVATE).edit().putBoolean("isFinish", true).commit();
				finish();
			}
		});
	}
}
