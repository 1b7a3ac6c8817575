/*
 * Turns one server record into an encounter card. The constructor reads the card's own fields from
 * the top level and passes the whole object to AccountInfo, whose values the profile getters hand
 * through unchanged. Picture lists go through strings, and the partner posts go into jiebanList.
 * After parsing, only attend and viewHight have setters.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An encounter card: a user's profile (as AccountInfo reads it, flat or with a nested "account"),
 * whether the viewer follows them (attend 1), their follower count, and their latest partner post,
 * "my world" post and recommendation. A missing text stays null, which hides its section.
 */
public class XiehouInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String accountId;
	/**
	 * Every profile getter below delegates here, so a profile value is whatever AccountInfo parsed
	 * from the record.
	 */
	private AccountInfo account;
	private int attend;
	private int attentioncount;
	private String yearn;
	private String content;
	private String mDongtaiTime;
	private List<String> jiebanPics;
	private Map<String, String> jiebanList = new LinkedHashMap<String, String>();
	private List<String> persens;
	private String myWorldContent;
	private String myWordTime;
	private List<String> myWorldPics;
	private String recommendContent;
	private String myRecomendTime;
	private List<String> recommendPics;
	/**
	 * Zero until a screen sets it, since the server record has no such value.
	 */
	private int viewHight;

	public XiehouInfo(JSONObject d) {
		id = d.optString("id");
		JSONObject a = d.optJSONObject("account");
		// The account id comes from the nested "account" object when there is one, else from the
		// record itself. {"id":"7","account":{"id":"3"}} gives id "7" and accountId "3", while a
		// flat {"id":"7"} gives "7" for both.
		accountId = (a != null ? a : d).optString("id");
		account = new AccountInfo(d);
		attend = d.optInt("attend");
		attentioncount = d.optInt("attentioncount");
		// The null fallback makes an absent key null, unlike id and accountId, which become "".
		yearn = d.optString("yearn", null);
		content = d.optString("content", null);
		mDongtaiTime = d.optString("dongtaiTime", null);
		jiebanPics = strings(d, "jiebanPics");
		persens = strings(d, "persens");
		myWorldContent = d.optString("myWorldContent", null);
		myWordTime = d.optString("myWorldTime", null);
		myWorldPics = strings(d, "myWorldPics");
		recommendContent = d.optString("recommendContent", null);
		myRecomendTime = d.optString("recommendTime", null);
		recommendPics = strings(d, "recommendPics");
		// A missing "jiebanList" leaves the map empty, never null. The LinkedHashMap keeps entries
		// in the order keys() yields them.
		JSONObject list = d.optJSONObject("jiebanList");
		if (list != null) {
			for (Iterator<String> keys = list.keys(); keys.hasNext();) {
				String key = keys.next();
				jiebanList.put(key, list.optString(key));
			}
		}
	}

	/**
	 * Always returns a list: a missing or non-array key gives an empty one. optString(i) turns
	 * each element into text, so [1,"a"] becomes ["1","a"].
	 */
	private static List<String> strings(JSONObject d, String name) {
		List<String> list = new ArrayList<String>();
		JSONArray array = d.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getAccountId() {
		return accountId;
	}

	public AccountInfo getAccount() {
		return account;
	}

	public String getPassword() {
		return account.getPassword();
	}

	public String getNickname() {
		return account.getNickname();
	}

	public String getPersonPic() {
		return account.getPersonPic();
	}

	public String getSex() {
		return account.getSex();
	}

	public int getAge() {
		return account.getAge();
	}

	public String getAddress() {
		return account.getAddress();
	}

	public int getHigh() {
		return account.getHigh();
	}

	public int getWeight() {
		return account.getWeight();
	}

	public String getDegree() {
		return account.getDegree();
	}

	public String getIncome() {
		return account.getIncome();
	}

	public String getLivetype() {
		return account.getLivetype();
	}

	public String getMaritalstatus() {
		return account.getMaritalstatus();
	}

	public String getTriptype() {
		return account.getTriptype();
	}

	public String getInterest() {
		return account.getInterest();
	}

	public String getProfessional() {
		return account.getProfessional();
	}

	public String getConstellation() {
		return account.getConstellation();
	}

	/** The album's picture URLs. */
	public ArrayList<String> getPhotos() {
		// Builds a new list on each call, so changing it does not change the account's photos.
		ArrayList<String> urls = new ArrayList<String>();
		for (PhotoInfo photo : account.getPhotos()) {
			urls.add(photo.getUrl());
		}
		return urls;
	}

	public int getAttend() {
		return attend;
	}

	/**
	 * Changes only this card's follow flag; attentioncount is not adjusted with it.
	 */
	public void setAttend(int attend) {
		this.attend = attend;
	}

	public int getAttentioncount() {
		return attentioncount;
	}

	public String getYearn() {
		return yearn;
	}

	public String getContent() {
		return content;
	}

	public String getmDongtaiTime() {
		return mDongtaiTime;
	}

	public List<String> getJiebanPics() {
		return jiebanPics;
	}

	/** The user's partner posts: post id to its picture URL. */
	public Map<String, String> getJiebanList() {
		return jiebanList;
	}

	public List<String> getPersens() {
		return persens;
	}

	public String getMyWorldContent() {
		return myWorldContent;
	}

	public String getMyWordTime() {
		return myWordTime;
	}

	public List<String> getMyWorldPics() {
		return myWorldPics;
	}

	public String getRecommendContent() {
		return recommendContent;
	}

	public String getMyRecomendTime() {
		return myRecomendTime;
	}

	public List<String> getRecommendPics() {
		return recommendPics;
	}

	/** The card's image height on the home wall, kept so a recycled card keeps its size. */
	public int getViewHight() {
		return viewHight;
	}

	public void setViewHight(int viewHight) {
		this.viewHight = viewHight;
	}
}
