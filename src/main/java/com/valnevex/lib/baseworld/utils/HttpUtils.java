/*
 * Sends asynchronous form POST requests and delivers start, success and failure callbacks through
 * a Handler on the main Looper. post registers the caller's context in the shared activeActivity
 * map and remembers it in _context. Each response callback first checks that this context is still
 * registered, so after removeActivity the later results for it are dropped. Results are wrapped in
 * Messages and posted to a PostHander, which calls the matching HttpCompletionHandler method. A
 * command that is not an absolute http or https URL is resolved against BaseApplication.mDomain.
 */
package com.valnevex.lib.baseworld.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.valnevex.lib.baseworld.BaseApplication;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static final String LOG_TAG = "HttpUtils";
    /**
     * Keys are context.toString() values and the value string is unused; the map is static, so
     * every HttpUtils instance shares it.
     */
    public static Map<String,String> activeActivity = Collections.synchronizedMap(new HashMap<String,String>());
    /**
     * Context of the latest post on this instance. checkActivity tests only this one, so a second
     * post changes which context gates the callbacks of the earlier request.
     */
    private Context _context;

    /**
     * Unregistering a context makes every pending callback that checks it return without notifying
     * its handler.
     */
    public static void removeActivity(Context context){
        activeActivity.remove(context.toString());
    }

    private boolean checkActivity(){
        return activeActivity.containsKey(_context.toString());
    }

    // 实现HTTP的GET, POST请求的AsyncHttpClient类
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443) {
        // Passes every argument unchanged to the library's request factory.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            //返回封装的请求对象
            return super.newAsyncHttpRequest(client,httpContext,uriRequest,contentType, responseHandler,context);
        }
    };



    /**
     * context and rp are dereferenced before sending, so they must be non-null; when handler is
     * null the request still runs but no callback is delivered.
     */
    public void post(final Context context,final String command, final RequestParams rp, final HttpCompletionHandler handler){

        activeActivity.put(context.toString(),"");
        _context = context;
        //异步连接超时时间设置
        asyncHttpClient.setTimeout(5);
        // Logs the domain-prefixed form even when command is already an absolute URL.
        Log.i(LOG_TAG,BaseApplication.mDomain + command);
        Log.i(LOG_TAG,rp.toString());

        String url = "";
        if (command.startsWith("http://") || command.startsWith("https://")){
            url = command;
        }else{
            url = BaseApplication.mDomain + command;
        }

        asyncHttpClient.post(context, url, rp, new ResponseHandlerInterface() {

            // The mode, tag, URI and header accessors keep no state; the getters return false or
            // null.
            @Override
            public void setUseSynchronousMode(boolean usingSynchronousMode) {

            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }

            @Override
            public void setUsePoolThread(boolean usingPoolThread) {

            }

            @Override
            public boolean getUsePoolThread() {
                return false;
            }

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

            }

            @Override
            public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

            }

            @Override
            public void setTag(Object TAG) {

            }

            @Override
            public Object getTag() {
                return null;
            }

            @Override
            public void setRequestURI(URI requestURI) {

            }

            @Override
            public URI getRequestURI() {
                return null;
            }

            @Override
            public void setRequestHeaders(Header[] requestHeaders) {

            }

            @Override
            public Header[] getRequestHeaders() {
                return null;
            }

            @Override
            public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBytes) {
                // The bytes are decoded as UTF-8; if that encoding is unsupported, the error is
                // only printed and no callback follows.
                if(checkActivity()) {
                    Log.i(LOG_TAG, "sendSuccessMessage");
                    try {
                        String result = new String(responseBytes, "UTF-8");
                        if (handler != null) {
                            Message msg = new Message();
                            msg.what = PostHander.HTTP_EXCUTE_SUCCESS;
                            msg.obj = result;
                            // A new PostHander bound to the main Looper is made for each message,
                            // so onSuccess runs on the main thread.
                            PostHander hander = new PostHander(handler, Looper.getMainLooper());
                            hander.sendMessage(msg);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                if(checkActivity()) {
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = PostHander.HTTP_EXCUTE_FAILURE;
                        // The Throwable travels in msg.obj and is cast back in
                        // PostHander.handleMessage.
                        msg.obj = error;
                        PostHander hander = new PostHander(handler, Looper.getMainLooper());
                        hander.sendMessage(msg);
                    }
                }
            }

            @Override
            public void sendStartMessage() {
                if(checkActivity()) {
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = PostHander.HTTP_EXCUTE_START;
                        PostHander hander = new PostHander(handler, Looper.getMainLooper());
                        hander.sendMessage(msg);
                    }
                }
            }

            // Finish, progress, cancel and retry events are ignored, so callers receive no
            // completion signal beyond success or failure.
            @Override
            public void sendFinishMessage() {

            }

            @Override
            public void sendProgressMessage(long bytesWritten, long bytesTotal) {

            }

            @Override
            public void sendCancelMessage() {

            }

            // An error status (300 and up) goes to onFailure; any other answer delivers the
            // whole body as success, and a response without an entity sends nothing.
            @Override
            public void sendResponseMessage(HttpResponse response) throws IOException {
                if(checkActivity()) {
                    HttpEntity entity = response.getEntity();
                    StatusLine status = response.getStatusLine();
                    if (status.getStatusCode() >= 300) {
                        // Consumes the body so the response stream is released before the error is
                        // reported; no body bytes are passed along.
                        EntityUtils.consume(entity);
                        // The failure carries an HttpResponseException built from the status code
                        // and reason phrase, e.g. 404 with its phrase.
                        sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), null,
                                new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
                        return;
                    }
                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        try {
                            // Reads the decoded text in 4096-char chunks until read returns -1.
                            // The finally block closes the reader even if reading throws, and that
                            // IOException then leaves this method without any callback.
                            char[] buf = new char[4096];
                            int n;
                            while ((n = reader.read(buf)) != -1) {
                                sb.append(buf, 0, n);
                            }
                        } finally {
                            reader.close();
                        }
                        String result = sb.toString();

                        if (handler != null) {

                            Message msg = new Message();
                            msg.what = PostHander.HTTP_EXCUTE_SUCCESS;
                            msg.obj = result;
                            PostHander hander = new PostHander(handler, Looper.getMainLooper());
                            hander.sendMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void sendRetryMessage(int retryNo) {

            }
        });
    }


    //----------------------------------
    public interface HttpCompletionHandler {
        void onStart();
        void onSuccess(String resmsg);
        void onFailure(Throwable error);
    }


    /**
     * Non-static inner class, so each instance keeps a reference to its HttpUtils; messages whose
     * what is none of the three codes fall through the switch unhandled.
     */
    public class PostHander extends  Handler{

        public static final int HTTP_EXCUTE_SUCCESS = 0;
        public static final int HTTP_EXCUTE_START = 1;
        public static final int HTTP_EXCUTE_FAILURE = 2;

        /**
         * When completed is null, every message is ignored.
         */
        private HttpCompletionHandler completed;

        PostHander(HttpCompletionHandler completed,Looper looper){
            super(looper);
            this.completed = completed;
        }

        @Override
        public void handleMessage(Message msg) {

            if (completed != null) {
                switch (msg.what) {
                    case HTTP_EXCUTE_SUCCESS:
                        // A null result is mapped to "" so
                        // onSuccess never receives null.
                        if (msg.obj != null)
                            completed.onSuccess((String) msg.obj);
                        else{
                            completed.onSuccess("");
                        }
                        break;
                    case HTTP_EXCUTE_START:
                        completed.onStart();
                        break;
                    case HTTP_EXCUTE_FAILURE:
                        // The cast relies on the sender placing a Throwable in obj, as
                        // sendFailureMessage does.
                        completed.onFailure((Throwable) msg.obj);
                        break;
                }
            }
        }
    }
}
