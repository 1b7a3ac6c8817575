/*
 * Posts the message to a new handler bound to the main looper, which toasts the text of msg.obj; a
 * null obj shows nothing.
 */
package com.valnevex.lib.baseworld.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows a message's text (msg.obj) to the user on the main thread.
 */
public class MsgHandler extends Handler {
	private final Context context;

	private MsgHandler(Context context) {
		super(Looper.getMainLooper());
		// The application context means the handler keeps no reference to the calling screen.
		this.context = context.getApplicationContext();
	}

	public static void sendMsg(Context context, Message msg) {
		new MsgHandler(context).sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
