/*
 * Keeps three per-platform countdowns in seconds, loaded for the current user from the
 * "mobile/renwu/state" endpoint. checkQuestionState posts the request and, when errcode is 0,
 * passes the "data" object to the shared instance's updateState. updateState records the values
 * together with the time they arrived. The getters subtract the seconds that have passed since
 * then, so the values count down between refreshes.
 */
package com.sun.tuituizu.model;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷
 *
 */
public class QuestionUtils {
	private static QuestionUtils mInstance;
	private int SinaWeibotime;
	private int Wechattime;
	private int QQtime;
	private long fixTime;
	public static QuestionUtils getInstance() {
		if (mInstance == null) {
			mInstance = new QuestionUtils();
		}
		return mInstance;
	}
	/**
	 * 从服务器检测问卷状态 返回有则有 无则没有
	 * */
	public static void checkQuestionState(final Context context) {
		RequestParams params = new RequestParams();
		params.put("id", UserInfo.user_id);
		new HttpUtils().post(context, "mobile/renwu/state", params,
				new HttpUtils.HttpCompletionHandler() {

					@Override
					public void onSuccess(String ret) {
						try {
							JSONObject _ret = new JSONObject(ret);
							int errcode = _ret.getInt("errcode");
							if (errcode == 0) {
								JSONObject data = _ret.getJSONObject("data");
								QuestionUtils utils = QuestionUtils.getInstance();
								utils.updateState(data);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable arg0) {
						arg0.printStackTrace();
					}

				});
	}
	/**
	 * optInt gives 0 for a missing key. fixTime stores the arrival time in seconds, and the
	 * getters measure elapsed time from it.
	 */
	public void updateState(JSONObject data) {
		Wechattime = data.optInt("Wechattime");
		SinaWeibotime = data.optInt("SinaWeibotime");
		QQtime = data.optInt("QQtime");
		fixTime = System.currentTimeMillis() / 1000;
		
	}
	// 微信
	public int getWechattime() {
		// Example: a Wechattime of 300 loaded 40 seconds ago returns 260. Once more than 300
		// seconds have passed, the result is below zero.
		int milSec = (int) (System.currentTimeMillis() / 1000 - fixTime);
		return Wechattime - milSec;
	}
	// 微博
	public int getSinaWeibotime() {
		int milSec = (int) (System.currentTimeMillis() / 1000 - fixTime);
		return SinaWeibotime - milSec;
	}
	// QQ好友
	public int getQQtime() {
		int milSec = (int) (System.currentTimeMillis() / 1000 - fixTime);
		return QQtime - milSec;
	}
	
	
}
