package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat app-message content. WeChat cannot be had, so none arrives. */
public class WXAppExtendObject {
}
