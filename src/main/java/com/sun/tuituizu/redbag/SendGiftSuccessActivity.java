/*
 * Confirmation dialog shown after a gift is sent; it inflates its layout and closes itself when
 * the OK button is tapped.
 */
package com.sun.tuituizu.redbag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.sun.tuituizu.R;

public class SendGiftSuccessActivity extends AlertDialog {
	
	@SuppressWarnings("unused")
	private Context _context;
	private Activity _activity;
		
	public SendGiftSuccessActivity(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * This constructor sets _activity, which onCreate reads for its WindowManager; the
	 * two-argument one leaves it unset.
	 */
	public SendGiftSuccessActivity(Context context, Activity activity, int theme) {
		super(context, theme);
		_context = context;
		_activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_gift_success_activity);

		((Button)findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Tapping OK only dismisses the dialog; there is no result or callback.
				SendGiftSuccessActivity.this.dismiss();
			}
			
		});

		WindowManager windowManager = _activity.getWindowManager();
        windowManager.getDefaultDisplay(); 
        getWindow().getAttributes();
	}

}
