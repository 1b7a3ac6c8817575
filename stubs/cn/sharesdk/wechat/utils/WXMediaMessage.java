package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat message: its content object. */
public class WXMediaMessage {
	public Object mediaObject;
}
