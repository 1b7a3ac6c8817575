/*
 * Shows an update prompt, downloads a new APK on a background thread, and reports progress in a
 * notification. The download thread sends progress messages to a Handler, which refreshes the
 * notification at eight thresholds. Once the bytes written equal the expected length, the Handler
 * opens the installer only if the file has this app's package name and signatures. onCreate must
 * run before any click, because it creates the notification manager and builder that the click
 * handler and the Handler use.
 */
package com.sun.tuituizu.updateapk;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sun.tuituizu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadApk extends Dialog {

	private Context _context;
	private Activity _activity;
	private String _content;
	/**
	 * A value of 1 makes the update mandatory: the dialog cannot be cancelled and the decline
	 * button is hidden. Any other value lets the user cancel, but only 0 dismisses the dialog once
	 * the download starts.
	 */
	private int _force;

	public DownLoadApk(Context context, Activity activity, int theme, String content, int force) {
		super(context, theme);

		_context = context;
		_activity = activity;
		_content = content;
		_force = force;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhdownloadapk_activity);

		findViewById(R.id.button_yes).setOnClickListener(new myClick());

		findViewById(R.id.button_no).setOnClickListener(new myClick());

		// 内容
		((TextView) findViewById(R.id.tv_content)).setText(_content);
		// find activity width
		WindowManager windowManager = _activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// get dialog attr : window - param - width
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Stretches the dialog to the full display width; with the decor padding cleared below, it
		// spans the screen edge to edge.
		lp.width = display.getWidth();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		getWindow().setAttributes(lp);

		// clear padding size
		getWindow().getDecorView().setPadding(0, 0, 0, 0);

		// Must run here, before either button can be clicked, since the click handler and the
		// progress Handler both use nManager and builder.
		initNotification();

		if (_force == 1) { // 强制更新
			setCancelable(false);
			findViewById(R.id.button_no).setVisibility(View.GONE);
		} else { // 否则
			setCancelable(true);
			findViewById(R.id.button_no).setVisibility(View.VISIBLE);
		}

	}

	private class myClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_yes:
				v.setEnabled(false);

				new Thread(new MyRunnable()).start();

				nManager.notify(1001, builder.build());
				if (_force == 0) {
					dismiss();
				} else {
					((Button) findViewById(R.id.button_yes)).setText("正在更新……");
				}
				break;
			case R.id.button_no:
				dismiss();
				break;
			}
		}
	}

	private String filedir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tuituzu.apk";

	private File file = new File(filedir);

	public class MyRunnable implements Runnable {

		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			try {

				// the production address, unless the setting tuituizu.apk names another
				String url = System.getProperty("tuituizu.apk", "http://www.updates.example/app/updateapp/update.apk");
				HttpGet getRequest = new HttpGet(url);
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				Log.v("TAG", "启动网络请求");
				if (statusCode == 200) {

					// getContentLength returns -1 when the server sends no length. Integer
					// division then gives 0 and every threshold is 0, so no intermediate refresh
					// ever matches, because i is at least 1 when compared.
					long total_length = response.getEntity().getContentLength();
					// message counts at which the notification is refreshed (eight steps)
					long sun_total = total_length / 4096 / 8;
					// Example: a 3,276,800-byte file is 800 full buffers, so sun_total is 100 and
					// the thresholds are 100, 200, ... 800 messages.
					for (int i = 1; i < 9; i++) {
						list.add(sun_total * i);
					}
					int sum_length = 0;
					HttpEntity httpEntity = response.getEntity();

					InputStream inputstream = httpEntity.getContent();
					byte[] buffer = new byte[4096];
					int len;

					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
					while ((len = inputstream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						fos.flush();
						sum_length += len; // 每次读取的长度累加
						int value = (int) (((float) sum_length / total_length) * 100);// 计算百分比

						Message msg = new Message();
						msg.what = UPDATEPROGRESS;
						msg.arg1 = value;
						msg.arg2 = (int) total_length;
						// The Handler treats the download as complete when arg2, the expected
						// length, equals this running byte count.
						msg.obj = sum_length;
						handler.sendMessage(msg);
					}
					} finally {
					fos.close();
					inputstream.close();
					}

					// With an unknown length, no loop message can pass the completion check, so
					// one final message sets the expected length to the bytes actually read,
					// making the two equal.
					if (total_length < 0) {
						Message done = new Message();
						done.what = UPDATEPROGRESS;
						done.arg1 = 100;
						done.arg2 = sum_length;
						done.obj = sum_length;
						handler.sendMessage(done);
					}

				} else {
					showFailure();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				showFailure();
			} catch (IOException e) {
				e.printStackTrace();
				showFailure();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

		private void showFailure() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					nManager.cancel(1001);
					if (_force == 1) {
						Button yes = (Button) findViewById(R.id.button_yes);
						yes.setText("更新失败，请重试");
						yes.setEnabled(true);
					}
				}
			});
		}

	}

	public static final int UPDATEPROGRESS = 0X0002;

	/**
	 * Created when the dialog is constructed, so it is bound to that thread's looper; the download
	 * thread only sends to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == UPDATEPROGRESS) {
				int sun_len = msg.arg1;
				int total_len = msg.arg2;
				Integer file_len = (Integer) msg.obj;
				// i counts progress messages received; the notification is refreshed only when i
				// reaches the threshold at the head of list, which is then removed.
				i++;
				if (list.size() !=0 && i == list.get(0)) {
					list.remove(0);

					builder.setProgress(100, sun_len, false);
					builder.setContentInfo(sun_len + "%");
					nManager.notify(1001, builder.build());

					Log.v("TAG", "==i=:" + i + "==sun_len==" + sun_len);

				}
				// Unboxes the Integer byte count and compares it with the expected length;
				// equality means every expected byte has been written.
				if (total_len == file_len) {
					builder.setContentTitle("下载完成");
					builder.setProgress(100, 100, false);
					builder.setContentInfo("100%");
					nManager.notify(1001, builder.build());
					// The file is opened for install only if it passes the signature check;
					// otherwise it is deleted. The notification is removed either way.
					if (isSignedLikeThisApp(file)) {
						openFile(file);
					} else {
						file.delete();
					}
					nManager.cancel(1001);
				}
			}

		}

	};

	private NotificationManager nManager;

	private void initNotification() {
		nManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);

		builder = new NotificationCompat.Builder(_context);
		builder.setSmallIcon(R.drawable.icon);

		builder.setContentTitle("新版本下载中");
		builder.setProgress(100, 10, false);
		builder.setContentInfo("10%");

	}

	private NotificationCompat.Builder builder;
	private ArrayList<Long> list = new ArrayList<Long>();
	private int i = 0;

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and its signature array equals the installed package's array element by
	 * element. If this package is not found, it returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = _context.getPackageManager();
			String packageName = _context.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		_context.startActivity(intent);

	}
}
