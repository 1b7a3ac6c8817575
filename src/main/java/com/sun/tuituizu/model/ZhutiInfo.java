/*
 * Builds a topic record from a server JSON object. The constructor fills the title, content,
 * times, place, host, enlist count, status and picture URLs. The update method later merges
 * enrolled accounts into the enlists list. Start, end and created times are turned into display
 * text through parseDateTime while parsing. Parsing stops at the first missing required key: the
 * JSONException is printed and the later fields keep their defaults.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @see 拥有主题，专题信息
 */
public class ZhutiInfo extends BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title; // 主题的名字
	private String content; // 主题的内容
	private String created; // 创建时间
	private String starttime; // 开始时间
	private String endtime; // 结束时间
	private String subplace;
	private String host;
	private int amount; // 报名数量
	private String subjectStats;  //主题的状态
	private String state;  //参加团的申请状态

	private ArrayList<String> picList; // 主题的图片列表
	private ArrayList<AccountInfo> enlists; // 报名的用户列表

	/**
	 * 初始化
	 * 
	 * @param ojb
	 */
	public ZhutiInfo(JSONObject ojb) {
		// Both lists are created before the null check, so their getters return empty lists even
		// when ojb is null or parsing fails.
		picList = new ArrayList<String>();
		enlists = new ArrayList<AccountInfo>();
		if (ojb != null) {
			try {
				setId(ojb.getString("id"));
				setTitle(ojb.getString("title"));
				setContent(ojb.getString("content"));
				// created arrives as epoch milliseconds and is stored as text in the yyyy-MM-dd
				// H:mm:ss pattern.
				setCreated(parseDateTime
						.format(ojb.getLong("created")));
				setAmount(ojb.getInt("enlist"));
				setSubplace(ojb.optString("subplace"));
				// The ":0" supplies the seconds that the yyyy-MM-dd H:m:s parser in
				// parseDateTime.format needs. A missing or unparseable value ends up as an empty
				// string.
				setStarttime(parseDateTime.format(ojb
						.optString("starttime") + ":0", "yyyy/MM/dd"));
				setEndtime(parseDateTime.format(ojb.optString("endtime")
						+ ":0", "yyyy/MM/dd"));
				setHost(ojb.optString("host"));
				setSubjectStats(ojb.optString("subjectStats"));
				//设置主题图片
				if (ojb.has("picList")) {
					// Each element is an object whose picsrc string is appended in array order.
					JSONArray plarr = ojb.getJSONArray("picList");
					for (int i = 0; i < plarr.length(); i++) {
						JSONObject st = plarr.getJSONObject(i);
						getPiclist().add(st.getString("picsrc"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新报名列表
	 * 
	 * @param jobj
	 */
	public void update(JSONObject jobj) {
		try {
			if (jobj != null) {
				//设置主题报名列表(需要去重复)
				if (jobj.has("enlists")) {
					JSONArray enarr = jobj.getJSONArray("enlists");
					for (int i = 0; i < enarr.length(); i++) {
						JSONObject jt = enarr.getJSONObject(i);
						JSONObject act = jt.getJSONObject("account");
						
						// An account is added only when no entry with the same id is already
						// present, so overlapping responses leave one entry per id. Entries are
						// never removed here, and amount is not changed.
						String id = act.getString("id");
						Boolean flag = false;
						for (AccountInfo ai : enlists) {
							if (ai.getId().equals(id)) {
								flag = true;
								break;
							}
						}
						if (!flag)
							enlists.add(new AccountInfo(act));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		// Replaces each backslash-escaped slash with a plain slash, so "a\/b" becomes "a/b".
		this.content = content.replace("\\/", "/");
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public ArrayList<String> getPiclist() {
		return picList;
	}

	public void setPiclist(ArrayList<String> piclist) {
		this.picList = piclist;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getSubplace() {
		return subplace;
	}

	public void setSubplace(String subplace) {
		this.subplace = subplace;
	}

	public ArrayList<AccountInfo> getEnlists() {
		return enlists;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getSubjectStats() {
		return subjectStats;
	}

	public void setSubjectStats(String subjectStats) {
		this.subjectStats = subjectStats;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
