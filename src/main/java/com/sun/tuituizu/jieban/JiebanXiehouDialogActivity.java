/*
 * A full-width, non-cancelable dialog telling the current user that without a real face photo as
 * avatar they can't view more profiles, offering an update button, or only a close button while a
 * new avatar is under review. The background is chosen by the static UserInfo.sex, and the update
 * button starts the photo registration screen for a result on the owning activity.
 */
package com.sun.tuituizu.jieban;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.tuituizu.R;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.register.RegisterPhotoActivity;

public class JiebanXiehouDialogActivity extends Dialog implements View.OnClickListener {
	private Context _context;
	private Activity _activity;
	
	/**
	 * When true, closing the dialog also finishes the owning activity.
	 */
	private boolean _closed = true;
	
	public JiebanXiehouDialogActivity(Context context, Activity activity, int theme, boolean closed) {
        super(context, theme);
        _context = context;
        _activity = activity;
        _closed = closed;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieban_xiehou_dialog_activity);
		updateView();
		
		// UserInfo.sex must be non-null; "男" selects the first background, anything else the
		// second.
		if (UserInfo.sex.equals("男")) {
			((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.xiehou_dialog_bg_1);
		} else {
			((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.xiehou_dialog_bg_2);
		}
		((Button) findViewById(R.id.btnClose)).setOnClickListener(this);
		
		WindowManager windowManager = _activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Stretches the dialog to the display width; with the decor padding zeroed it spans edge
		// to edge.
		lp.width = display.getWidth();    // 设置宽度
		this.getWindow().setAttributes(lp);
		
		this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		
		// Back presses cannot dismiss it, so btnClose is the way out.
		this.setCancelable(false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnUpdate:
			Intent intent = new Intent(_context, RegisterPhotoActivity.class);
			intent.putExtra("type", "change_xiehou");
			// Request code 101 is delivered to _activity's onActivityResult, not to this dialog.
			_activity.startActivityForResult(intent, 101);
			break;
		case R.id.btnClose:
			dismiss();
			if (_closed)
				_activity.finish();
			break;
		}
	}
	
	public void updateView() {
		// islimited 2 means the avatar is under review: the update button is hidden and the close
		// label changed. Since it rewires the button, it can be called again after the status
		// changes, but only once onCreate has set the content view.
		if (UserInfo.islimited == 2) {
			((Button) findViewById(R.id.btnUpdate)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView1)).setText("亲，您上传的头像正在审核中，请您耐心等待~");
			((Button) findViewById(R.id.btnClose)).setText("关闭");
		} else {
			((Button) findViewById(R.id.btnUpdate)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btnUpdate)).setOnClickListener(this);
			((TextView) findViewById(R.id.textView1)).setText("由于没有使用可以看清脸的真实照片作为头像，你已经无法查看更多用户资料，请尽快更新照片，邂逅你的缘分吧~");
		}
	}
}
