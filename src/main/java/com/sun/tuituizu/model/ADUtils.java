/*
 * Requests the advertisement list from the server with empty parameters and gives the caller a map
 * built from the JSON "results" array. Each entry's imageurl is the key and its url is the value.
 * Network failures and parse errors are only printed, and the callback is not invoked in those
 * cases.
 */
package com.sun.tuituizu.model;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.interfaces.IADSuccess;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADUtils {
	public static void get(final Context context, final IADSuccess callback){
		RequestParams rp = new RequestParams();
		
		HttpUtils http = new HttpUtils();
		http.post(context, "mobile/guanggao/info", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
			}
			
			@Override
			public void onSuccess(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					JSONArray array = json.getJSONArray("results");
					HashMap<String, String> values = new HashMap<String, String>();
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						String key = obj.getString("url");
						String value = obj.getString("imageurl");
						// Image URL is the key, so a repeated imageurl keeps only the last entry's
						// link.
						values.put(value, key);
					}
					callback.onSuccess(values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				
			}
		});
	}
}
