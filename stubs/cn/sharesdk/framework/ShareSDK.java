package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for ShareSDK's entry point (a sign-in and share service): one platform object a name. */
public class ShareSDK {
	private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	static {
		for (Platform p : new Platform[] { new SinaWeibo(), new TencentWeibo(), new QQ(), new QZone(),
				new Wechat(), new WechatMoments() }) {
			platforms.put(p.getName(), p);
		}
	}

	/** The stand-in needs no set-up. */
	public static void initSDK(Context context) {
	}

	/** The platform of that name, or null for a name ShareSDK does not know. */
	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}
}
