package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for ShareSDK's listener (a sign-in and share service): the answer to a sign-in or share. */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
