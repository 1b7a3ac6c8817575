/*
 * Posts a reply to the server path for the given item, sending the current user's id and the text,
 * then reports the outcome to the callback. Any parsed response shows errmsg as a toast and passes
 * errcode plus the optional "data" object. A network failure or malformed response reports -1 with
 * null.
 */
package com.sun.tuituizu.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.interfaces.ICommentSaveCallback;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentUtils {
	private Context _context;
	private Activity _activity;
	private String _id;
	private ICommentSaveCallback _callback;
	
	/**
	 * The arguments are kept in fields that the response handler reads later. A second call on the
	 * same instance before a response arrives therefore replaces the context and callback that the
	 * first call's handler uses.
	 */
	public void reply(Context context, Activity activity,String id, String cont, ICommentSaveCallback callback){
		_context = context;
		_activity = activity;
		_id = id;
		_callback = callback;
		
		RequestParams rp = new RequestParams();
		rp.put("account.id",UserInfo.user_id);
		rp.put("content",cont);
		Log.i("rp", rp.toString());
		HttpUtils http = new HttpUtils();
		http.post(_context, "psm/reply/item/add/" + _id, rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				if(_callback != null){
					_callback.onCommentSaveCompleted(-1, null);
				}
			}
			
			@Override
			public void onSuccess(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					int errcode = json.getInt("errcode");
					String errmsg = json.getString("errmsg");
					
					Toast.makeText(_context, errmsg,
							Toast.LENGTH_SHORT).show();
					if(_callback != null){
						// A missing "data" object is passed to the callback as null.
						JSONObject modelJson = json.optJSONObject("data");
						_callback.onCommentSaveCompleted(errcode,modelJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(_callback != null){
						_callback.onCommentSaveCompleted(-1, null);
					}
				}
			}
			
			@Override
			public void onStart() {
				
			}
		});
	}
	
}
