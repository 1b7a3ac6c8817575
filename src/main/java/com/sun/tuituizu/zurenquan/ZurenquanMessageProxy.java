package com.sun.tuituizu.zurenquan;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoHelper;
import com.loopj.android.http.RequestParams;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.HuanxinInfo;
import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.BaseApplication;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自然圈消息管理类
 */
public class ZurenquanMessageProxy {
	public static String kLocalZurenquanMessage = "klocalzurenquanmessage";
	private static String kLocalZurenquanMessageName = "关注人的动态";
	private static int kLocalZurenquanMessagePic = R.drawable.local_comment_message;
	private static ZurenquanMessageProxy mInstance;
	public static ZurenquanMessageProxy getInstance() {
		if (mInstance == null) {
			mInstance = new ZurenquanMessageProxy();
		}
		return mInstance;
	}
	private int mCount = 0;
	private onMessageChangeListener mMessageChangeListener;
	public void setMessageChangeListener(onMessageChangeListener mMessageChangeListener) {
		this.mMessageChangeListener = mMessageChangeListener;
	}
	private String mImageUrl;
	public void updateUser() {
			HuanxinInfo user = new HuanxinInfo();
			user.setHx_id(kLocalZurenquanMessage);
			user.setUser_id(kLocalZurenquanMessage);
			user.setNickname(kLocalZurenquanMessageName);
			user.setPicture(String.valueOf(kLocalZurenquanMessagePic));
			DemoHelper.getInstance().addUser(kLocalZurenquanMessage, user);
	}

	public void update(int count) {
		setCount(count);
		if (DemoHelper.getInstance().isLoggedIn()) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(kLocalZurenquanMessage);
			int _count = conversation.getUnreadMsgCount();
			if (count == 0 || _count > count) {
				if (conversation.getLastMessage() == null) {
					addMesage();
				}
				conversation.markAllMessagesAsRead();
				_count = 0;
			}
			for (int i = 0; i < count - _count; i++) {
				addMesage();
			}
			this.mCount = count;
			BaseApplication.getInstance().setTips(3, true);
			if (mMessageChangeListener != null) {
				mMessageChangeListener.onMessageChange();
			}
		}
	}

	public void addMesage() {
		EMMessage message = EMMessage
				.createReceiveMessage(EMMessage.Type.TXT);
		TextMessageBody messageBody = new TextMessageBody("您有一条新的评论动态");
		message.addBody(messageBody);
		message.setFrom(kLocalZurenquanMessage);
		message.setTo(UserInfo.password);
		message.setMsgTime(System.currentTimeMillis());
		message.setUnread(true);
		EMChatManager.getInstance().importMessage(message, true);
	}

	public void getMessage(final Context context) {
		if (UserInfo.isLogin()) {
			RequestParams rp = new RequestParams();
			new HttpUtils().post(context, "moments/last/reply?id="+UserInfo.user_id, rp,
					new HttpUtils.HttpCompletionHandler() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject ret = new JSONObject(result);
							int code = ret.getInt("errcode");
							if(code==0){
								JSONObject data = ret.optJSONObject("data");
								setCount(data.getInt("count"));
								setImageUrl(data.optString("imgurl"));
								update(getCount());
							} else if (code == 10103) {
								update(0);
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
	
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		this.mCount = count;
	}
	public String getImageUrl() {
		return mImageUrl;
	}
	public void setImageUrl(String piceUrl) {
		this.mImageUrl = piceUrl;
	}
	
	public interface onMessageChangeListener {
		public void onMessageChange();
	}
}
