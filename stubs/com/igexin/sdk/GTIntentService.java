package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;

/**
 * Stand-in for Getui's push service base (a push server's SDK that cannot be had). A push
 * reaches the app as an Intent that starts the service, handled on the main thread, one
 * Intent at a time, and the service stops itself when done:
 * EXTRA_CLIENT_ID (String) goes to onReceiveClientId, EXTRA_ONLINE (boolean) to
 * onReceiveOnlineState, EXTRA_MESSAGE (a GTTransmitMessage, GTCmdMessage or
 * GTNotificationMessage; with EXTRA_CLICKED true a notification was tapped) to the matching
 * callback. The service's pid is reported when it is created.
 */
public abstract class GTIntentService extends Service {
	public static final String EXTRA_CLIENT_ID = "clientid";
	public static final String EXTRA_ONLINE = "online";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CLICKED = "clicked";

	@Override
	public void onCreate() {
		super.onCreate();
		onReceiveServicePid(this, Process.myPid());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) dispatch(intent);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void dispatch(Intent intent) {
		Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (intent.hasExtra(EXTRA_CLIENT_ID)) {
			onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
		} else if (intent.hasExtra(EXTRA_ONLINE)) {
			onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
		} else if (message instanceof GTTransmitMessage) {
			onReceiveMessageData(this, (GTTransmitMessage) message);
		} else if (message instanceof GTCmdMessage) {
			onReceiveCommandResult(this, (GTCmdMessage) message);
		} else if (message instanceof GTNotificationMessage) {
			if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
				onNotificationMessageClicked(this, (GTNotificationMessage) message);
			} else {
				onNotificationMessageArrived(this, (GTNotificationMessage) message);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

	public abstract void onReceiveClientId(Context context, String clientId);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

	public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

	public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
