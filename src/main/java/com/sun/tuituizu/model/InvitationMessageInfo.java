/*
 * Holds one notification about a moment, parsed from JSON. It records the moment id, time and
 * type, the commenter's AccountInfo, the moment's text and the first of its pictures. The content
 * field is filled only for "reply" messages, so getContent returns null for any other type.
 */
package com.sun.tuituizu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationMessageInfo {
	private String mId; // 日志Id
	private String mContent; // 私信内容
	private String mCurrentTime; // 私信时间
	private String mType; // 私信类型，"reply"为回复
	private AccountInfo mAccount; // 评论者信息
	private String mMomentContent; // 被评论的日志
	private String mMomentPic; // 被回复的日志的图片

	public InvitationMessageInfo(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				// The stored id is the moment's id from "momentId", not an id for the message
				// itself.
				setId(jsonObj.optString("momentId"));
				setCurrentTime(jsonObj.optString("currenttime"));
				setType(jsonObj.optString("type"));
				// optString returns "" for a missing "type", so this comparison never sees null;
				// messages that are not replies leave content null.
				if (getType().equals("reply")) {
					setContent(jsonObj.optString("content"));
				}
				// optJSONObject yields null when "account" is absent, and that null is passed
				// straight to the AccountInfo constructor.
				setAccount(new AccountInfo(jsonObj.optJSONObject("account")));
				setMomentContent(jsonObj.optString("momentContent"));
				JSONArray array = jsonObj.optJSONArray("picList");
				// Only the first picture is kept; a missing or empty "picList" leaves momentPic
				// null.
				if (array != null && array.length() > 0) {
					setMomentPic(array.getString(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getCurrentTime() {
		return mCurrentTime;
	}

	public void setCurrentTime(String mCurrentTime) {
		this.mCurrentTime = mCurrentTime;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public AccountInfo getAccount() {
		return mAccount;
	}

	public void setAccount(AccountInfo mAccount) {
		this.mAccount = mAccount;
	}

	public String getMomentContent() {
		return mMomentContent;
	}

	public void setMomentContent(String mMomentContent) {
		this.mMomentContent = mMomentContent;
	}

	public String getMomentPic() {
		return mMomentPic;
	}

	public void setMomentPic(String mMomentPic) {
		this.mMomentPic = mMomentPic;
	}
}
