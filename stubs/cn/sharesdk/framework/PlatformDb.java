package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's platform store: the account a sign-in stored for one platform, by key
 * ("userID", "nickname", "icon", "gender", "token", or any other such as "followerCount").
 * Values are set with put, as a sign-in would have stored them.
 */
public class PlatformDb {
	private final Map<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return get("userID");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}

	public String getUserGender() {
		return get("gender");
	}

	public String getToken() {
		return get("token");
	}

	void removeAccount() {
		values.clear();
	}
}
