package com.sun.tuituizu.invitation;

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

public class InvitationMessageProxy {

    public static String kLocalInvitationMessage = "klocalinvitationmessage";
    private static String kLocalInvitationMessageName = "附近邀约";

    private static int kLocalInvitationMessagePic = R.drawable.local_invitation_message;

    private static InvitationMessageProxy mInstance;
    private String mImageUrl;
    private int mCount = 0;
    private onMessageChangeListener mMessageChangeListener;

    public interface onMessageChangeListener {
        public void onMessageChange();
    }

    public static InvitationMessageProxy getInstance() {
        
        if(mInstance == null) {
            mInstance = new InvitationMessageProxy();
        }
        return mInstance;
    }
    
    public void setMessageChangeListener(onMessageChangeListener listener) {
        
        mMessageChangeListener = listener;
    }

    public void updateUser() {
        HuanxinInfo user = new HuanxinInfo();
        user.setHx_id(kLocalInvitationMessage);
        user.setUser_id(kLocalInvitationMessage);
        user.setNickname(kLocalInvitationMessageName);
        user.setPicture(String.valueOf(kLocalInvitationMessagePic));

        DemoHelper.getInstance().addUser(kLocalInvitationMessage, user);
    }
    
    public void update(int count) {
    	setCount(count);
    	
        if(DemoHelper.getInstance().isLoggedIn()) {
            EMConversation conversation = EMChatManager.getInstance().getConversation(kLocalInvitationMessage);
            int unread = conversation.getUnreadMsgCount();
            if(count == 0 || unread > count) {
                if(conversation.getLastMessage() == null) {
                    addMesage();
                }
                conversation.markAllMessagesAsRead();
                unread = 0;
            }
            for(int i = 0; i < count - unread; i++) {
                addMesage();
            }
            mCount = count;
            BaseApplication.getInstance().setTips(3, true);
        }
    }
    
    public void addMesage() {
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        TextMessageBody body = new TextMessageBody("您有一条新的评论动态");
        msg.addBody(body);

        msg.setFrom(kLocalInvitationMessage);
        msg.setTo(UserInfo.password);
        msg.setMsgTime(System.currentTimeMillis());
        msg.setUnread(true);
                        
        EMChatManager.getInstance().importMessage(msg, true);
    }
        
    public void getMessage(Context context) {
        if(UserInfo.isLogin()) {
            RequestParams rp = new RequestParams();
            new HttpUtils().post(context, "moments/last/reply?id=" + UserInfo.user_id, rp,
                    new HttpUtils.HttpCompletionHandler() {


                        @Override
                        public void onFailure(Throwable error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String content) {

                            try {

                                JSONObject ret = new JSONObject(content);

                                int errcode = ret.getInt("errcode");
                                if (errcode == 0) {
                                    JSONObject data = ret.optJSONObject("data");
                                    setCount(data.getInt("count"));
                                    setImageUrl(data.optString("imgurl"));
                                    update(getCount());
                                    if(mMessageChangeListener != null) {
                                        mMessageChangeListener.onMessageChange();
                                    }
                                } else if(errcode == 10103) {
                                    update(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

	public int getCount() {
		return mCount;
	}

	public void setCount(int mCount) {
		this.mCount = mCount;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}
}
