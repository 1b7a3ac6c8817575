/*
 * Each downLoadJson call starts its own thread, which GETs the URL with a fresh HTTP client. On
 * status 200 it posts the whole body as a byte array to a Handler, which passes it to the
 * callback. Any other status or an exception ends the download with no message.
 */
package com.sun.tuituizu.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Downloads a URL (e.g. an image) and hands its bytes to a callback on the thread that called
 * downLoadJson. Failures are only logged, and the callback is not called.
 */
public class zh_HttpUtils_byte {

	private Handler handler;

	public zh_HttpUtils_byte(Context context) {
	}

	public void downLoadJson(final String url, final JsonInterface callback) {
		// new Handler() binds to the calling thread's Looper, so downLoadJson must run on a thread
		// that has one, such as the main thread.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callback.jsonMethod((byte[]) msg.obj);
				}
			}
		};
		handler = h;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, h);
			}
		}).start();
	}

	private void download(String url, Handler handler) {
		DefaultHttpClient httpClient = null;
		try {
			HttpParams params = new BasicHttpParams();
			// Connect and read each give up after 5000 ms, which ends in the IOException branch.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			httpClient = new DefaultHttpClient(params);
			HttpResponse response = httpClient.execute(new HttpGet(url));
			// 获取返回状态码为200，即为成功
			if (response.getStatusLine().getStatusCode() == 200) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = EntityUtils.toByteArray(response.getEntity());
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			// Each call owns its client, so its connections are shut down whether or not the
			// request worked.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	// 界面回掉
	public interface JsonInterface {
		public void jsonMethod(byte[] result);
	}
}
