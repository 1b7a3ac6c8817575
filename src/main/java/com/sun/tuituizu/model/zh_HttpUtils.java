package com.sun.tuituizu.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a paging request and hands the response body to a callback on the thread that called
 * downLoadJson. Each instance uses the context and dialog it was constructed with.
 */
public class zh_HttpUtils {

	private Context context = null;
	private Handler handler = null;
	private ProgressDialog dialog = null;
	private static final ThreadLocal<Handler> workerHandler = new ThreadLocal<Handler>();

	/**
	 * Stores the context and creates the progress dialog of this instance.
	 */
	public zh_HttpUtils(Context context) {
		this.context = context;
		this.dialog = new ProgressDialog(context);
		this.dialog.setMessage("数据加载中，稍后...");
	}

	public void downLoadJson(final String jsonUrl, final int startIndex,
			final int endIndex, final int classid,
			final JsonInterface callback) {
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The callback and toast then run there. Each call replaces the handler
		// field; the worker thread keeps the handler of its own call.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					byte[] jsonByte = (byte[]) msg.obj;
					// Decodes the bytes with the platform default charset, not the UTF-8 set on
					// the request.
					String jsonString = new String(jsonByte, 0, jsonByte.length);
					callback.jsonMethod(jsonString);
					Toast.makeText(zh_HttpUtils.this.context, "数据加载完毕",
							Toast.LENGTH_SHORT).show();
					zh_HttpUtils.this.dialog.dismiss();
					break;
				case 2:
					zh_HttpUtils.this.dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		// The dialog is dismissed when message 1 (a 200 response) or message 2 (a failure) arrives.
		this.dialog.show();
		final Handler target = handler;
		class MyRunnable implements Runnable {
			@Override
			public void run() {
				workerHandler.set(target);
				downLoadJson(startIndex, endIndex, classid);
			}
		}

		new Thread(new MyRunnable()).start();
	}

	/**
	 * Runs on the worker thread. Every failure is logged and sends message 2, which dismisses the
	 * dialog; the callback is not called.
	 */
	private void downLoadJson(int startIndex, int endIndex, int classid) {
		// 创建http客户端
		DefaultHttpClient httpClient = null;
		boolean sent = false;
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// Waits 1000 ms for a pooled connection, 5000 ms to connect and 5000 ms between reads.
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 5000;
			HttpConnectionParams.setSoTimeout(params, timeoutConnection);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conMgr, params);

			// 创建http对象
			HttpPost httpPost = new HttpPost(
					"http://www.newsapi.example/AndroidAPI/GetNewsList?");

			{
				JSONObject alldata = new JSONObject();
				// Sent as one form field, e.g. json={"startIndex":0,"endIndex":9,"classid":3},
				// URL-encoded as UTF-8.
				alldata.put("startIndex", startIndex);
				alldata.put("endIndex", endIndex);
				alldata.put("classid", classid);

				NameValuePair pair = new BasicNameValuePair("json",
						alldata.toString());
				// 将Post数据保存到集合，作为参数传递
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(pair);
				// 设置请求数据集合和数据编码格式
				httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			}

			// Any status other than 200 sends only message 2 to the handler.
			HttpResponse response = httpClient.execute(httpPost);
			// 获取返回状态码为200，即为成功
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				byte[] jsonByte = EntityUtils.toByteArray(httpEntity);

				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = jsonByte;
				workerHandler.get().sendMessage(msg);
				sent = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (!sent) {
				workerHandler.get().sendEmptyMessage(2);
			}
			// 最后将连接断开
			httpClient.getConnectionManager().shutdown();
		}
	}

	// 界面回掉
	public interface JsonInterface {
		public void jsonMethod(String json);
	}
}
