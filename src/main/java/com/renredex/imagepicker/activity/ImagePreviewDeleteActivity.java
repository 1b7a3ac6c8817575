/*
 * Reads a path and an index from the launching intent and shows that image through Glide, scaled
 * to fit. The delete button returns the same index with RESULT_OK and finishes. The back button
 * only finishes, so the caller gets the default cancelled result and no index.
 */
package com.renredex.imagepicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renredex.imagepicker.R;
import com.renredex.imagepicker.ui.ImagePreviewFragment;

/**
 * Shows a single image and lets the user delete it; the deleted index is
 * returned as the activity result.
 */
public class ImagePreviewDeleteActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = ImagePreviewActivity.class.getSimpleName();

	private String mPath;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_activity_image_preview_delete);
		mPath = getIntent().getStringExtra("path");
		// An absent extra becomes 0, so a caller that omits it gets index 0 back on delete.
		mIndex = getIntent().getIntExtra("index", 0);

		ImageButton delete = (ImageButton) findViewById(R.id.button_delete);
		delete.setOnClickListener(this);
		findViewById(R.id.btn_backpress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView iv = (ImageView) findViewById(R.id.img_preview);
		Glide.with(this).load(mPath).fitCenter().crossFade().into(iv);

	}

	ImagePreviewFragment mFragment;


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_delete) {
			Intent intent = new Intent();
			intent.putExtra("index", mIndex);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
