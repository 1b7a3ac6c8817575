/*
 * Receives WeChat requests through the ShareSDK handler base class; both callbacks accept the
 * incoming message but take no action on it.
 */
package com.sun.tuituizu.wxapi;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	/** 处理微信发出的向第三方应用请求app message */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg)
	{
	}
	
	/** 处理微信向第三方应用发起的消息 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) 
	{
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
		}
	}	
}
