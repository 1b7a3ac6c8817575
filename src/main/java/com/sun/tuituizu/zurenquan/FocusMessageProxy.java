/*
 * Mirrors a server-side count of new follow notices as unread messages in a local chat
 * conversation owned by a fixed pseudo-contact id. getMessage and commitFocusView post requests,
 * and their success handlers store the count and call update. update then reconciles the
 * conversation's unread total with that count by marking messages read and importing placeholder
 * messages. updateUser registers the pseudo-contact's name and picture with DemoHelper. The single
 * shared instance keeps the latest count in mCount between these calls.
 */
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

public class FocusMessageProxy {

	/**
	 * Fixed id that serves as the pseudo-contact's chat id and user id, as the conversation key in
	 * update, and as the sender of every placeholder message.
	 */
	public static String kLocalFocusMessage = "klocalfocusmessage";
	
	private static FocusMessageProxy mInstance;
	
    private static String kLocalFocusMessageName = "关注我的人";
    private static int kLocalFocusMessagePic = R.drawable.local_focus_message;
    
    /**
     * Created on the first call and reused afterwards, so mCount carries over from one caller to
     * the next.
     */
    public static FocusMessageProxy getInstance(){
		if(mInstance==null){
			mInstance=new FocusMessageProxy();
		}
		return mInstance;
	}
    
    public void updateUser(){
    	HuanxinInfo user = new HuanxinInfo();
        user.setHx_id(kLocalFocusMessage);
        user.setUser_id(kLocalFocusMessage);
        user.setNickname(kLocalFocusMessageName);
        // The picture field holds the drawable resource id as a decimal string, not a URL.
        user.setPicture(String.valueOf(kLocalFocusMessagePic));
        DemoHelper.getInstance().addUser(kLocalFocusMessage, user);
    }
    
    /**
     * The count is stored even when not logged in, but the conversation is only changed when
     * logged in. Example: 2 unread and count 5 adds 3 messages; 3 unread and count 1 marks all
     * read, resets cnt to 0, then adds 1.
     */
    public void update(int count){
    	setCount(count);
    	
    	if(DemoHelper.getInstance().isLoggedIn()){
    		// unread message count
            EMConversation conversation = EMChatManager.getInstance().getConversation(kLocalFocusMessage);
            int cnt = conversation.getUnreadMsgCount();
            if(count == 0 || cnt>count){
            	// An empty conversation gets one message before everything is marked read, so it
            	// still holds a message when the count is zero.
            	if(conversation.getLastMessage()==null){
            		addMesage();
            	}
            	conversation.markAllMessagesAsRead();
            	cnt=0;
            }
            
           for(int i=0;i<count - cnt;i++){
        	   addMesage();
           }
           BaseApplication.getInstance().setTips(3, true);
    	}
    }
    
    /**
     * Reports the friend's entry to the server; errcode 0 lowers the local count by one and
     * reconciles the conversation with the new value.
     */
    public void commitFocusView(Context context,String friendId){
    	RequestParams rp = new RequestParams();
		rp.put("id", UserInfo.user_id);
		rp.put("friendId", friendId);
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.post(context, "mobile/valide/attentioned/status", rp, new HttpUtils.HttpCompletionHandler() {
			
			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject ret = new JSONObject(responseBody);
					int errcode = ret.getInt("errcode");
					if(errcode==0){
						setCount(getCount()-1);
						update(getCount());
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
    
    /**
     * Each call adds exactly one unread incoming text message from the pseudo-contact, timestamped
     * now and imported into the local store.
     */
    public void addMesage(){
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // set message body
        TextMessageBody body = new TextMessageBody("您有一条新的关注动态");
        msg.addBody(body);
        msg.setFrom(kLocalFocusMessage);
        msg.setTo(UserInfo.password);
        msg.setMsgTime(System.currentTimeMillis());
        msg.setUnread(true);
        EMChatManager.getInstance().importMessage(msg, true);
	}
    
	private int mCount = 0;
	
	public void getMessage(Context context){
		if(UserInfo.isLogin()){
			RequestParams rp = new RequestParams();
			
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.post(context, "mobile/valide/attentioned/count?id=" + UserInfo.user_id, rp, new HttpUtils.HttpCompletionHandler() {
				
				@Override
				public void onSuccess(String responseBody) {
					try {
						JSONObject ret = new JSONObject(responseBody);
						int errcode = ret.getInt("errcode");
						if(errcode==0){
							setCount(ret.getInt("data"));
							update(getCount());
						}else if(errcode ==10103){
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

	public void setCount(int mCount) {
		this.mCount = mCount;
	}
}
