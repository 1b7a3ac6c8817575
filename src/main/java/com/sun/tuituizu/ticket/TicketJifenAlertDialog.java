/*
 * Shows a full-width, cancelable dialog for one ticket with two actions. The exchange button opens
 * the scenic detail screen when the ticket's isvalid flag is 1, and the closed-scenic screen
 * otherwise. The question button switches the main tab to index 1 and finishes the host activity.
 * Activities are launched through the given context, while the window size and the finish call
 * come from the given activity.
 */
package com.sun.tuituizu.ticket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.sun.tuituizu.R;
import com.sun.tuituizu.exchange.ScenicClosedActivity;
import com.sun.tuituizu.exchange.ScenicDetailActivity;
import com.sun.tuituizu.model.TicketInfo;
import com.valnevex.lib.baseworld.main.MainTabHelper;

public class TicketJifenAlertDialog extends Dialog implements View.OnClickListener {

	private Context _context;
	private Activity _activity;
	private TicketInfo _ticketInfo;

	public TicketJifenAlertDialog(Context context, Activity activity, int theme, TicketInfo info) {
		super(context, theme);
		_context = context;
		_activity = activity;
		_ticketInfo = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_jifen_alert_dialog);
		findViewById(R.id.btn_exchange).setOnClickListener(this);
		findViewById(R.id.btn_question).setOnClickListener(this);

		WindowManager wm = _activity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The window width is set to the display's width and the decor padding is cleared, so the
		// dialog spans the screen edge to edge.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = d.getWidth();
		getWindow().setAttributes(lp);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exchange:// 积分兑换
			if(_ticketInfo.getIsvalid()==1)
			{
				Intent intent = new Intent(_context, ScenicDetailActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("type", "景区");
				intent.putExtra("ticketId", _ticketInfo.getId());
				_context.startActivity(intent);
			}else
			{
				_context.startActivity(new Intent(_context, ScenicClosedActivity.class));
			}
			dismiss();
			break;
		case R.id.btn_question:// 如何获得积分
			MainTabHelper.getInstance().changeVIew(1);
			dismiss();
			_activity.finish();
			break;
		}
	}

}
