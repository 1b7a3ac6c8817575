/*
 * Mirrors a server-side reply count as unread messages in a local chat conversation owned by a
 * fixed pseudo-contact id, and keeps the image URL that comes back with the count. getMessage
 * fetches a data object holding a count and an image URL. It stores both, calls update to
 * reconcile the conversation's unread total, and then notifies the registered listener. updateUser
 * registers the pseudo-contact's display name and picture with DemoHelper. State lives in the
 * single shared instance.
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

public class JiebanMessageProxy {

	public static String kLocalJiebanMessage = "klocaljiebanmessage";
	
	private static JiebanMessageProxy mInstance;
	
    private static String kLocalJiebanMessageName = "结伴信息";
    private static int kLocalJiebanMessagePic = R.drawable.local_jieban_message;
    
    public static JiebanMessageProxy getInstance(){
		if(mInstance==null){
			mInstance=new JiebanMessageProxy();
		}
		return mInstance;
	}
    /**
     * Callback fired after a successful fetch has updated the count and image URL, so listeners
     * can read getCount and getImageUrl afresh.
     */
    public interface onMessageChangeListener{
	    public void onMessageChange();
	}
	
	
	/**
	 * Only one listener is held; setting a new one replaces the old one.
	 */
	private onMessageChangeListener mMessageChangeListener;
	
	public void setMessageChangeListener(onMessageChangeListener listener){
		mMessageChangeListener = listener;
	}

    public void updateUser(){
    	HuanxinInfo user = new HuanxinInfo();
        user.setHx_id(kLocalJiebanMessage);
        user.setUser_id(kLocalJiebanMessage);
        user.setNickname(kLocalJiebanMessageName);
        user.setPicture(String.valueOf(kLocalJiebanMessagePic));
        DemoHelper.getInstance().addUser(kLocalJiebanMessage, user);
    }
    
    /**
     * Example: 1 unread and count 4 imports 3 messages. A count of 0, or fewer than the current
     * unread, marks everything read first and then adds the full count. An empty conversation
     * first gets one message.
     */
    public void update(int count){
    	setCount(count);
    	
    	if(DemoHelper.getInstance().isLoggedIn()){
    		// unread message count
            EMConversation conversation = EMChatManager.getInstance().getConversation(kLocalJiebanMessage);
            int cnt = conversation.getUnreadMsgCount();
            if(count == 0 || cnt>count){
            	if(conversation.getLastMessage()==null){
            		addMesage();
            	}
            	conversation.markAllMessagesAsRead();
            	cnt=0;
            }
            
           for(int i=0;i<count - cnt;i++){
        	   addMesage();
           }
           
           mCount = count;
           
           BaseApplication.getInstance().setTips(3, true);
    	}
    }
    
    /**
     * Each call imports one unread text message from the pseudo-contact, stamped with the current
     * time.
     */
    public void addMesage(){
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // set message body
        TextMessageBody body = new TextMessageBody("您有一条新的评论动态");
        msg.addBody(body);
        msg.setFrom(kLocalJiebanMessage);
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
			httpUtils.post(context, "moments/last/reply?id=" + UserInfo.user_id , rp, new HttpUtils.HttpCompletionHandler() {
				
				@Override
				public void onSuccess(String responseBody) {
					try {
						JSONObject ret = new JSONObject(responseBody);
						int errcode = ret.getInt("errcode");
						if(errcode==0){
							// The count and image URL are read from the nested data object; a
							// missing imgurl becomes the empty string through optString.
							JSONObject data = ret.optJSONObject("data");
							setCount(data.getInt("count"));
							
							setImageUrl(data.optString("imgurl"));
							update(getCount());
							// The listener runs only on errcode 0, after update, so it sees the
							// new state; the 10103 branch does not notify it.
							if(mMessageChangeListener!=null){
								mMessageChangeListener.onMessageChange();
							}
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
	/**
	 * Image URL from the latest successful fetch; it is null until the first one.
	 */
	private String mImageUrl;
	public String getImageUrl() {
		return mImageUrl;
	}
	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}
	
}
