/*
 * Wraps ShareSDK so a screen shares with one call per platform. Each public method picks a
 * platform name and passes its text, link and picture to share, which fills a ShareParams,
 * attaches the caller's listener and starts the share. The Bitmap overloads first write the
 * picture to the app's cache through savePicture and share that file path instead of an image URL.
 * The Weibo and Tencent Weibo posts carry no link. sms bypasses ShareSDK and hands the text to the
 * device's messaging app.
 */
package com.sun.tuituizu.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a text, a link and an image to one platform through ShareSDK; the listener hears how
 * the share ended. weixin goes to the WeChat moments, weixin2 to a WeChat friend.
 */
public class ShareUtils {

	public static void weixin(Context context, String title, String text, String url, String imgUrl, PlatformActionListener listener) {
		share(WechatMoments.NAME, title, text, url, imgUrl, null, listener);
	}

	/**
	 * Every bitmap share writes the same cache file, so a second share replaces the first picture.
	 * If the write fails, the path is null and the share goes out without a picture.
	 */
	public static void weixin(Context context, String title, String text, String url, Bitmap img, PlatformActionListener listener) {
		share(WechatMoments.NAME, title, text, url, null, savePicture(context, img), listener);
	}

	public static void weixin2(Context context, String title, String text, String url, String imgUrl, PlatformActionListener listener) {
		share(Wechat.NAME, title, text, url, imgUrl, null, listener);
	}

	public static void weixin2(Context context, String title, String text, String url, Bitmap img, PlatformActionListener listener) {
		share(Wechat.NAME, title, text, url, null, savePicture(context, img), listener);
	}

	public static void qq(Context context, String title, String text, String url, String imgUrl, PlatformActionListener listener) {
		share(QQ.NAME, title, text, url, imgUrl, null, listener);
	}

	public static void qzone(Context context, String title, String text, String url, String imgUrl, PlatformActionListener listener) {
		share(QZone.NAME, title, text, url, imgUrl, null, listener);
	}

	public static void weibo(Context context, String title, String text, PlatformActionListener listener) {
		share(SinaWeibo.NAME, title, text, null, null, null, listener);
	}

	/**
	 * A repost sends only the text: no title, link or picture.
	 */
	public static void weibo_reposrt(Context context, String text, PlatformActionListener listener) {
		share(SinaWeibo.NAME, null, text, null, null, null, listener);
	}

	public static void tencentWeibo(Context context, String title, String text, String imgUrl, PlatformActionListener listener) {
		share(TencentWeibo.NAME, title, text, null, imgUrl, null, listener);
	}

	/** Opens the messaging app with the text to send; the listener is not told the outcome. */
	public static void sms(Context context, String title, String text, PlatformActionListener listener) {
		// smsto: with no number leaves the choice of recipient to the user.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		// Needed because context may be a non-activity Context, which can start an activity only
		// into a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void share(String name, String title, String text, String url, String imgUrl, String imgPath,
			PlatformActionListener listener) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		// A link turns the share into a web page and serves as both the title's link and the
		// page's link. Without one, no share type is set here.
		if (url != null) {
			sp.setTitleUrl(url);
			sp.setUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		// An empty URL is treated like none, so no image URL is set.
		if (imgUrl != null && !imgUrl.equals(""))
			sp.setImageUrl(imgUrl);
		if (imgPath != null)
			sp.setImagePath(imgPath);
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}

	/** Writes the picture to the cache folder for sharing; null when it cannot be written. */
	private static String savePicture(Context context, Bitmap img) {
		File file = new File(context.getCacheDir(), "share_image.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			img.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
