/*
 * A full-width dialog that tells the user they and another account now follow each other, showing
 * both avatars. setAccount must be called before show, because show reads the account's picture
 * and nickname. Tapping the background dismisses it, while the send button opens a chat with that
 * account if the chat server is logged in, adding a local contact entry for it first when none
 * exists.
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
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.HuanxinInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.widget.CircleImageView;

public class JiebanCongratulationActivity extends Dialog implements android.view.View.OnClickListener {
	private Context _context;
	/**
	 * Used only to read the display width for the dialog.
	 */
	private Activity _activity;
	private boolean _closed = true;
	private AccountInfo _account;

	public JiebanCongratulationActivity(Context context,Activity activity, int theme,boolean closed) {
		super(context, theme);
		_context = context;
		_activity=activity;
		_closed = closed;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieban_congratulation_activity);
		
		findViewById(R.id.btn_send_message).setOnClickListener(this);
		findViewById(R.id.layout_main).setOnClickListener(this);
		
		WindowManager windowManager = _activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Stretches the dialog to the full display width, and the decor padding is cleared so the
		// content reaches the edges.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		getWindow().getDecorView().setPadding(0, 0, 0, 0); 
		// The back key does not close the dialog; only a tap on the background does.
		setCancelable(false);
	}
	@Override
	public void show() {
		super.show();
		
		// Views are filled after super.show(), when onCreate has set the content view.
		CircleImageView image1 = (CircleImageView) findViewById(R.id.img_1);
		image1.setUrl(_account.getPersonPic(), 3, -1);

		CircleImageView image2 = (CircleImageView) findViewById(R.id.img_2);
		image2.setUrl(UserInfo.personPic, 3, -1);
		
		((TextView) findViewById(R.id.tv_desc)).setText(String.format("你和%s相互关注了对方", _account.getNickname()));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_main:
			dismiss();
			break;
		case R.id.btn_send_message:
			if(DemoHelper.getInstance().isLoggedIn()){
				// The account's getPassword() value is the chat user id for the lookup, the new
				// contact entry and the "userId" extra.
				HuanxinInfo info =  DemoHelper.getInstance().getUserByHX(_account.getPassword());
				if (info == null) {
					info = new HuanxinInfo();
					info.setNickname(_account.getNickname());
					info.setPicture(_account.getPersonPic());
					info.setUser_id(_account.getId());
					info.setHx_id(_account.getPassword());

					DemoHelper.getInstance().addUser(_account.getPassword(), info);
				}

				Intent intent = new Intent(_context, ChatActivity.class);
				intent.putExtra("recieveId", _account.getId());
				intent.putExtra("userId", _account.getPassword());
				
				_context.startActivity(intent);
			}
			else
				Toast.makeText(_context, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
			
			break;
			
		default:
			break;
		}
	}
	public AccountInfo getAccount() {
		return _account;
	}
	/**
	 * Returns this so it can be chained before show().
	 */
	public JiebanCongratulationActivity setAccount(AccountInfo _account) {
		this._account = _account;
		return this;
	}
}
