/*
 * Fetches one user's detail for the logged-in user and hands the parsed XiehouInfo to a
 * caller-supplied listener. Only a response with errcode 0 and a data object reaches the listener;
 * network failures and JSON errors are just printed, so the listener is never told about them.
 */
package com.sun.tuituizu.jieban;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.model.UserInfo;
import com.sun.tuituizu.model.XiehouInfo;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class XiehouDetailProxy {
    private Context mContext = null;
    private OnGetXiehouDetailProxyListener mGetDetailListener;

    public interface OnGetXiehouDetailProxyListener {
        public void onGetDetailSuccessed(XiehouInfo detail);
    }

    public XiehouDetailProxy(Context context) {
        mContext = context;
    }

	public void getXiehouDetail(String id, OnGetXiehouDetailProxyListener listener) {
        RequestParams rp = new RequestParams();
        // aid is the current user from static UserInfo, fid the user whose details are requested.
        rp.put("aid", UserInfo.user_id);
        rp.put("fid", id);
        
        // Kept in a field, so a second call before the first returns replaces it and both
        // responses go to the newer listener.
        mGetDetailListener = listener;
        
        new HttpUtils().post(mContext, "account/detail/item", rp, new HttpUtils.HttpCompletionHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject(result);
                    int errcode = ret.getInt("errcode");

                    if (errcode == 0) {
                        JSONObject data = ret.getJSONObject("data");
                        XiehouInfo info = new XiehouInfo(data);
                        
                        if (mGetDetailListener != null) {
                            mGetDetailListener.onGetDetailSuccessed(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }
}
