/*
 * Fetches one partner-trip post by id and hands a fully parsed ZurenquanInfo to the listener.
 * After construction, the response's replyList and priseList arrays are rebuilt into the info's
 * reply and praise lists; each praise takes its id, created time, and account id and nickname. The
 * listener runs only for errcode 0 once every field has parsed; a non-zero errcode, a JSON error
 * or a network failure give no callback.
 */
package com.sun.tuituizu.jieban;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.model.PraiseInfo;
import com.sun.tuituizu.model.ReplyInfo;
import com.sun.tuituizu.model.ZurenquanInfo;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiebanDetailProxy {
	/**
	 * Set on each getJiebanDetail call, so a later call replaces the listener that an earlier
	 * pending request will use.
	 */
	private OnGetJiebanDetailProxyListener mGetDetailListener;
	private Context mContext;

	public interface OnGetJiebanDetailProxyListener {
		void onGetDetailSuccessed(ZurenquanInfo info);
	}

	public JiebanDetailProxy(Context context) {
		mContext = context;
	}

	public void getJiebanDetail(String id, OnGetJiebanDetailProxyListener listener) {
		RequestParams rp = new RequestParams();
		mGetDetailListener = listener;
		HttpUtils client = new HttpUtils();
		client.post(mContext, "partner/list/detail/" + id, rp, new HttpUtils.HttpCompletionHandler()
		{

			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(String result)
			{
				try
				{
					JSONObject ret = new JSONObject(result);
					int errcode = ret.getInt("errcode");
					JSONObject data;
					if (errcode == 0) {
						data = ret.getJSONObject("data");
						ZurenquanInfo info = new ZurenquanInfo(data);

						// Cleared first, as the praises below: the ZurenquanInfo constructor has
						// already read the same replyList.
						JSONArray replyList = data.getJSONArray("replyList");
						info.getReplyList().clear();
						for (int i = 0; i < replyList.length(); i++) {
							ReplyInfo reply = new ReplyInfo(replyList.getJSONObject(i));
							info.getReplyList().add(reply);
						}

						JSONArray prises = data.getJSONArray("priseList");
						info.getPraiseList().clear();
						for(int i=0;i<prises.length();i++){
							// data is reused for each praise entry and isn't read again
							// afterwards.
							data = prises.getJSONObject(i);
							JSONObject account = data.getJSONObject("account");
							PraiseInfo praise = new PraiseInfo(data.getString("id"), data.getLong("created"), account.getString("id"), account.getString("nickname"));
							info.getPraiseList().add(praise);
						}
						if (mGetDetailListener != null) {
							mGetDetailListener.onGetDetailSuccessed(info);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0)
			{
				arg0.printStackTrace();
			}

		});
	}
}
