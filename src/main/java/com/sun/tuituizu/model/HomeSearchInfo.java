/*
 * Represents one row of a home search result list: either a matched user parsed from JSON, or a
 * label row built from a type code and a "more" flag. getDesc picks the row's text from type (1
 * nickname, 2 phone, 3 wxname, 4 qq) and from whether nickname is set. getSpannedDesc then
 * highlights the search keyword inside that text for display through Android's Html.fromHtml.
 */
package com.sun.tuituizu.model;

import android.text.Html;
import android.text.Spanned;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeSearchInfo {
	private String id; // id
	private String nickname; // 昵称
	private String imgUrl; // 头像地址
	private String phone; // 手机号码
	private String wxname; // 微信号
	private String qq; // QQ
	private int type; // 类型(昵称1/手机2/微信3/QQ4)

	/**
	 * Set only by the two-argument constructor; rows built from JSON keep false.
	 */
	private boolean isMore;// 是否是更多

	/**
	 * Missing optional keys become empty strings and type 0. Nickname is therefore non-null unless
	 * json is null or "id" is missing, because getString throws before nickname is set; otherwise
	 * getDesc follows the matched-user branch.
	 */
	public HomeSearchInfo(JSONObject json) {
		if (json != null) {
			try {
				setId(json.getString("id"));
				setNickname(json.optString("nickname"));
				setImgUrl(json.optString("imgUrl"));
				setPhone(json.optString("phone"));
				setWxname(json.optString("wxname"));
				setQq(json.optString("qq"));
				setType(json.optInt("type"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a label row with no nickname, so getDesc takes the null-nickname branch and returns a
	 * category title, or a "view more" text when isMore is true.
	 */
	public HomeSearchInfo(int type, boolean isMore) {
		setType(type);
		setMore(isMore);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		// A non-null nickname marks a matched user; for example, type 2 with phone "123" gives
		// "手机：123".
		if (nickname != null) {
			if (type == 1) {
				return nickname;
			} else if (type == 2) {
				return "手机：" + phone;
			} else if (type == 3) {
				return "微信号：" + wxname;
			} else if (type == 4) {
				return "QQ：" + qq;
			}
		} else {
			if (isMore()) {
				if (type == 1) {
					return "查看更多用户";
				} else if (type == 2) {
					return "查看更多手机";
				} else if (type == 3) {
					return "查看更多微信号";
				} else if (type == 4) {
					return "查看更多QQ";
				}
			} else {
				if (type == 1) {
					return "用户昵称";
				} else if (type == 2) {
					return "手机";
				} else if (type == 3) {
					return "微信号";
				} else if (type == 4) {
					return "QQ";
				}
			}
		}
		// Reached for any type outside 1 to 4, including the 0 produced by a missing "type" key,
		// on every branch.
		return "";
	}

	public Spanned getSpannedDesc(String keyword) {
		// Both sides are quoted, so regex characters in keyword match literally and a $ or \ in
		// the replacement is not read as a group reference; only the first occurrence is wrapped.
		// Example: keyword "13" turns "手机：138" into "手机：<font color='red'>13</font>8" before
		// fromHtml. keyword must be non-null.
		return Html.fromHtml(getDesc().replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement("<font color='red'>" + keyword + "</font>")));
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWxname() {
		return wxname;
	}

	public void setWxname(String wxname) {
		this.wxname = wxname;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isMore() {
		return isMore;
	}

	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}
}
