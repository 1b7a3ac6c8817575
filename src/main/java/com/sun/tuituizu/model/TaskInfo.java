package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A share task: its page (url) and logo are shared to WeChat Moments or QZone for points.
 * QQcount and Wechatcount are how often the current user has shared it there.
 */
public class TaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String subject = ""; // 任务标题
	private String logurl = ""; // 任务图片
	private String url = ""; // 任务页面
	private int type; // 1 微博, 5 QQ, 6 微信
	private String startTime = "";
	private String endTime = "";
	private int QQcount;
	private int Wechatcount;

	public TaskInfo(JSONObject json) {
		update(json);
	}

	/** Takes the keys the object holds; the others keep their values. */
	public void update(JSONObject json) {
		id = json.optString("id", id);
		subject = json.optString("subject", subject);
		logurl = json.optString("logurl", logurl);
		url = json.optString("url", url);
		type = json.optInt("type", type);
		startTime = json.optString("starttime", startTime);
		endTime = json.optString("endtime", endTime);
		QQcount = json.optInt("QQcount", QQcount);
		Wechatcount = json.optInt("Wechatcount", Wechatcount);
	}

	public String getid() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public String getLogurl() {
		return logurl;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getQQcount() {
		return QQcount;
	}

	public void setQQcount(int qQcount) {
		QQcount = qQcount;
	}

	public int getWechatcount() {
		return Wechatcount;
	}

	public void setWechatcount(int wechatcount) {
		Wechatcount = wechatcount;
	}
}
