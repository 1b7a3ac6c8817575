package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's TencentWeibo platform (see Platform). */
public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	public TencentWeibo() {
		super(NAME);
	}
}
