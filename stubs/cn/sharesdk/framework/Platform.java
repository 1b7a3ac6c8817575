package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's platform (a sign-in and share service that cannot be had). A sign-in
 * completes with the account held in the platform's PlatformDb and fails when it holds none;
 * a share completes with the shared content. Answers come on the main thread.
 */
public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SIGN_IN = 1;
	private static final int ACTION_SHARE = 2;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** There is no platform client to sign in through, so there is no single sign-on either. */
	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (db.getUserId() == null) {
					l.onError(Platform.this, ACTION_SIGN_IN, new Throwable(name + ": no account signed in"));
					return;
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.getUserId());
				res.put("nickname", db.getUserName());
				res.put("icon", db.getUserIcon());
				l.onComplete(Platform.this, ACTION_SIGN_IN, res);
			}
		});
	}

	public void share(final ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params.values));
			}
		});
	}

	public void removeAccount(boolean removeCookie) {
		db.removeAccount();
	}

	/** What is shared: text, links, an image and the share type. */
	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setComment(String comment) {
			values.put("comment", comment);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
