package com.sun.tuituizu.invitation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.sun.tuituizu.R;

public class InvitationTypeAlertDialog extends Dialog implements View.OnClickListener {

	private Context _context;
	private Activity _activity;
	
	public InvitationTypeAlertDialog(Context context, Activity activity, int theme) {
		super(context, theme);
		
		_context = context;
		_activity = activity;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_type_alert_dialog);
        WindowManager windowManager = _activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        
        setCancelable(true);
        
        findViewById(R.id.layout_skiing).setOnClickListener(this);
        findViewById(R.id.layout_tour).setOnClickListener(this);
        findViewById(R.id.layout_movie).setOnClickListener(this);
        findViewById(R.id.layout_sing).setOnClickListener(this);
        findViewById(R.id.layout_sports).setOnClickListener(this);
        findViewById(R.id.layout_food).setOnClickListener(this);
        findViewById(R.id.layout_coffee).setOnClickListener(this);
        findViewById(R.id.layout_chess).setOnClickListener(this);
        findViewById(R.id.layout_others).setOnClickListener(this);
        findViewById(R.id.layout_drift).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(_activity, InvitationAddActivity.class);
		int code = 41;
		int type = 0;
		switch (v.getId()) {
            case R.id.layout_movie:
            	type = 3;
                break;
            case R.id.layout_sports:
            	type = 5;
            	intent = new Intent(_activity, InvitationSportsPickerActivity.class);
            	code = 43;
                break;
            case R.id.layout_skiing:
            	type = 1;
                break;
            case R.id.layout_drift:
            	type = 2;
                break;
            case R.id.layout_tour:
            	type = 9;
                break;
            case R.id.layout_sing:
            	type = 4;
                break;
            case R.id.layout_food:
            	type = 6;
                break;
            case R.id.layout_coffee:
            	type = 7;
                break;
            case R.id.layout_chess:
            	type = 8;
                break;
            case R.id.layout_others:
            	type = 0;
                break;
            default:
                break;
		}
		
		intent.putExtra("type", type);
		_activity.startActivityForResult(intent, code);
		dismiss();
	}

}
