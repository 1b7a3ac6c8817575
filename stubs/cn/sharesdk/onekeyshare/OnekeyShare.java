package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for ShareSDK's one-key share (a share service that cannot be had): shares the
 * content to the platform set, or to one picked from a plain list of the platforms not hidden,
 * through the stand-in Platform.share.
 */
public class OnekeyShare {
	private static final String[] PLATFORMS = { SinaWeibo.NAME, TencentWeibo.NAME, QQ.NAME, QZone.NAME, Wechat.NAME,
			WechatMoments.NAME };

	private final Platform.ShareParams params = new Platform.ShareParams();
	private final Set<String> hidden = new HashSet<String>();
	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	/** The stand-in signs in through no platform client, so there is no single sign-on. */
	public void disableSSOWhenAuthorize() {
	}

	/** The context comes with show. */
	public void setContext(Context context) {
	}

	/** There is no edit page to skip. */
	public void setSilent(boolean silent) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setComment(String comment) {
		params.setComment(comment);
	}

	public void setSite(String site) {
		params.setSite(site);
	}

	public void setSiteUrl(String siteUrl) {
		params.setSiteUrl(siteUrl);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void addHiddenPlatform(String platform) {
		hidden.add(platform);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(Context context) {
		if (platform != null) {
			share(platform);
			return;
		}
		final List<String> names = new ArrayList<String>();
		for (String name : PLATFORMS) {
			if (!hidden.contains(name)) names.add(name);
		}
		new AlertDialog.Builder(context)
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(names.get(which));
					}
				}).show();
	}

	private void share(String name) {
		Platform p = ShareSDK.getPlatform(name);
		if (customizeCallback != null) customizeCallback.onShare(p, params);
		p.setPlatformActionListener(callback);
		p.share(params);
	}
}
