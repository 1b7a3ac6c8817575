/*
 * Sends a praise request for an item on behalf of the logged-in user, then parses the JSON reply.
 * A reply with errcode 0 passes the returned moment id to the optional listener. Any reply that
 * parses shows a toast.
 */
package com.sun.tuituizu.proxy;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseProxy {

	private Context mContext;

	private OnPraiseProxyListener mPraiseListener;

	public PraiseProxy(Context context) {
		mContext = context;
	}

	public void setOnPraiseProxyListener(OnPraiseProxyListener listener) {
		mPraiseListener = listener;
	}

	public void praise(final String id) {
		// When no user is logged in, no request is made and nothing is shown.
		if (UserInfo.isLogin()) {
			RequestParams rp = new RequestParams();
			rp.put("aid", UserInfo.user_id);
			new HttpUtils().post(mContext, "psm/account/prise/" + id, rp,
					new HttpUtils.HttpCompletionHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject ret = new JSONObject(result);
								int errcode = ret.getInt("errcode");
								String errmsg = ret.getString("errmsg");
								if (errcode == 0) {

									JSONObject data = ret.getJSONObject("data");
									JSONObject partnerSubjectMoments = data
											.getJSONObject("partnerSubjectMoments");
									// This id comes from the server reply and hides the method
									// parameter of the same name.
									String id = partnerSubjectMoments.getString("id");

									// The listener is optional and is read only when the reply
									// arrives, so it can be set after praise is called.
									if (mPraiseListener != null) {
										mPraiseListener.onPraiseSuccessed(id);
									}
									// On success the server's message is replaced with a fixed
									// text; for any other errcode the toast shows errmsg as sent.
									errmsg = "我感兴趣";
								}
								Toast.makeText(mContext, errmsg,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							// Failures are only logged; neither the user nor the listener is told.
							error.printStackTrace();
						}
					}
					);
		}
	}

	public interface OnPraiseProxyListener {

		public void onPraiseSuccessed(String id);
	}

}
