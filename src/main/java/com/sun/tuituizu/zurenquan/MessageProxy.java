/*
 * Fetches every notification count in one request and hands each to its proxy. A successful
 * response has its data object split by key, and each value is passed to that proxy's update,
 * which syncs its local conversation. updateUser registers the pseudo-contacts of all five proxies
 * at once.
 */
package com.sun.tuituizu.zurenquan;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.invitation.InvitationMessageProxy;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProxy {
	
	public static void getMessage(Context context){
		if(UserInfo.isLogin()){
			RequestParams rp = new RequestParams();
			
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.post(context, "mobile/xiaoxi/listcount/"+UserInfo.user_id, rp, new HttpUtils.HttpCompletionHandler() {
				
				@Override
				public void onSuccess(String responseBody) {
					try {
						JSONObject ret = new JSONObject(responseBody);
						int errcode = ret.getInt("errcode");
						if(errcode==0){
							JSONObject data = ret.optJSONObject("data");
							// optInt returns 0 for a missing key, so a key absent from the
							// response clears that proxy's unread messages through update(0).
							MyFocusMessageProxy.getInstance().update(data.optInt("attention"));
							FocusMessageProxy.getInstance().update(data.optInt("attentioned"));
							ZurenquanMessageProxy.getInstance().update(data.optInt("MOMENTS"));
							JiebanMessageProxy.getInstance().update(data.optInt("PARTNER"));
							InvitationMessageProxy.getInstance().update(data.optInt("Invite"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFailure(Throwable error) {
					error.printStackTrace();
				}
			});
		}
	}
	
	/**
	 * Call this before those conversations are shown, so each one has a display name and picture.
	 */
	public static void updateUser(){
		FocusMessageProxy.getInstance().updateUser();
		MyFocusMessageProxy.getInstance().updateUser();
		JiebanMessageProxy.getInstance().updateUser();
		ZurenquanMessageProxy.getInstance().updateUser();
	    InvitationMessageProxy.getInstance().updateUser();
	}
}
