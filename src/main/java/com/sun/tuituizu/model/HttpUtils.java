/*
 * Sends form POST requests with the async HTTP client and hands each outcome back to a caller's
 * HttpCompletionHandler on the main thread. post resolves the URL, then passes a hand-written
 * response handler that reads the raw response itself: a status of 300 or above becomes a failure,
 * and anything else is read as UTF-8 text. Every outcome is wrapped in a Message and sent through
 * a new PostHander bound to the main looper, whose handleMessage calls onStart, onSuccess or
 * onFailure.
 */
package com.sun.tuituizu.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.sun.tuituizu.AppApplication;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

public class HttpUtils {
	public static final String LOG_TAG = "HttpUtils";
	/**
	 * This anonymous subclass only forwards newAsyncHttpRequest to the superclass, so requests are
	 * built as the stock client builds them. The client is shared by every post call on this
	 * instance, so the timeout set in post applies to all of them.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient(){
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(
				DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType,
					responseHandler, context);
		}
	};

	/**
	 * Runs on the looper given at construction. post always passes the main looper, so caller
	 * callbacks run on the UI thread even though the response is read elsewhere.
	 */
	public class PostHander extends Handler{
		/**
		 * These are values of Message.what, and handleMessage switches on them, so they must stay
		 * distinct.
		 */
		public static final int HTTP_EXCUTE_SUCCESS = 0;
		public static final int HTTP_EXCUTE_START = 1;
		public static final int HTTP_EXCUTE_FAILURE = 2;
		private HttpCompletionHandler completed = null;
		PostHander(HttpCompletionHandler completed,Looper looper){
			super(looper);
			this.completed=completed;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// With no completion handler, every message is dropped. post already skips sending
			// when its handler is null.
			if(completed==null)return;
			switch(msg.what){
			case HTTP_EXCUTE_START:
				completed.onStart();
				break;
			case HTTP_EXCUTE_SUCCESS:
				// A null body, such as a response with no entity, reaches the caller as an empty
				// string, so onSuccess never receives null.
				if(msg.obj!=null){
					completed.onSuccess((String)msg.obj);
				}
				else{
					completed.onSuccess("");
				}
				break;
			case HTTP_EXCUTE_FAILURE:
				// The cast relies on every sender putting a Throwable, or null, in obj.
				completed.onFailure((Throwable)msg.obj);
				break;
			}
		}
	}
	
	/**
	 * rp must not be null, because its toString is logged before sending. handler may be null; the
	 * request still runs, but no callback fires.
	 */
	public void post(Context context,String command,RequestParams rp,final HttpCompletionHandler handler){
		asyncHttpClient.setTimeout(5);
		Log.i(LOG_TAG, AppApplication.mDomain+command);
        Log.i(LOG_TAG, rp.toString());
        String url;
        // A full URL is used unchanged. Otherwise the command is treated as a path appended to
        // AppApplication.mDomain, so "user/list" becomes mDomain + "user/list".
        if(command.startsWith("http://") || command.startsWith("https://")){
        	url=command;
        }
        else{
        	url = AppApplication.mDomain+command;
        }
		// This handler implements the library interface directly, so only start, response and
		// failure produce messages. Retry, progress, finish and cancel do nothing.
		asyncHttpClient.post(context,url,rp,new ResponseHandlerInterface(){
			@Override
			public void sendResponseMessage(HttpResponse response) throws IOException {
				HttpEntity entity = response.getEntity();
				StatusLine status = response.getStatusLine();
				// Redirect and error codes count as failures. The body is consumed first, then the
				// caller gets an HttpResponseException carrying the status, for example 404 with
				// its reason phrase.
				if(status.getStatusCode() >= 300) {
					EntityUtils.consume(entity);
					sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), null,
							new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
					return;
				}
				String json = null;
		        if(entity != null) {
		            InputStream instream = entity.getContent();
		            try {
		            	// Decoding always uses UTF-8, whatever charset the response declares.
		            	BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
		            	// The whole body is kept. An empty body gives "".
		            	StringBuilder sb = new StringBuilder();
		            	char[] buf = new char[4096];
		            	int n;
		            	while((n = reader.read(buf)) != -1) {
		            		sb.append(buf, 0, n);
		            	}
		            	json = sb.toString();
		            } finally {
		            	EntityUtils.consume(entity);
		            }
		        }
		        if(handler!=null){
		        	Message message=new Message();
					message.what=PostHander.HTTP_EXCUTE_SUCCESS;
					message.obj=json;
					new PostHander(handler,Looper.getMainLooper()).sendMessage(message);
		        }
			}
			
			@Override
			public void sendSuccessMessage(int statusCode, Header[] headers,byte[] responseBody) {
				Log.i(LOG_TAG, "sendSuccessMessage");
				String json;
				try {
					// This uses the same UTF-8 conversion as sendResponseMessage. An encoding
					// error only prints a stack trace, and the caller gets no callback.
					json = new String(responseBody, "UTF-8");
					if(handler!=null){
		            	Message message=new Message();
						message.what=PostHander.HTTP_EXCUTE_SUCCESS;
						message.obj=json;
						new PostHander(handler,Looper.getMainLooper()).sendMessage(message);
		            }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void sendStartMessage() {
				if(handler!=null){
	            	Message message=new Message();
					message.what=PostHander.HTTP_EXCUTE_START;
					new PostHander(handler,Looper.getMainLooper()).sendMessage(message);
	            }
			}
			
			@Override
			public void sendRetryMessage(int retryNo) {
			}
			
			@Override
			public void sendProgressMessage(long bytesWritten, long bytesTotal) {
			}
			
			@Override
			public void sendFinishMessage() {
			}
			
			@Override
			public void sendFailureMessage(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if(handler!=null){
					Message message=new Message();
					message.what=PostHander.HTTP_EXCUTE_FAILURE;
					message.obj=error;
					new PostHander(handler,Looper.getMainLooper()).sendMessage(message);
				}
			}
			
			@Override
			public void sendCancelMessage() {
			}
			
			@Override
			public void setUsePoolThread(boolean usePoolThread) {
			}
			
			@Override
			public void setUseSynchronousMode(boolean useSynchronousMode) {
			}
			
			@Override
			public void setTag(Object TAG) {
			}
			
			@Override
			public void setRequestURI(URI requestURI) {
			}
			
			@Override
			public void setRequestHeaders(Header[] requestHeaders) {
			}
			
			@Override
			public boolean getUseSynchronousMode() {
				return false;
			}
			
			@Override
			public boolean getUsePoolThread() {
				return false;
			}
			
			@Override
			public Object getTag() {
				return null;
			}
			
			@Override
			public URI getRequestURI() {
				return null;
			}
			
			@Override
			public Header[] getRequestHeaders() {
				return null;
			}
			
			@Override
			public void onPreProcessResponse(ResponseHandlerInterface instance,HttpResponse response) {
			}
			
			@Override
			public void onPostProcessResponse(ResponseHandlerInterface instance,HttpResponse response) {
			}
		});
	}
	
	public interface HttpCompletionHandler{
		public void onSuccess(String msg);
		public void onStart();
		public void onFailure(Throwable error);
	}
}
