/*
 * Models one invitation post. The JSON constructor fills fields from server keys whose names often
 * differ from the field names, builds the publisher's AccountInfo, and splits a
 * semicolon-separated picture string into picList. update later overwrites a few detail fields
 * from another JSON object. The *String getters turn stored integer codes into display text by
 * indexing the local types array or arrays in ConstantValue. replyList and praiseList start empty
 * and change only through their setters or through callers mutating the lists they get back.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationInfo extends BaseObject implements Serializable {
	private static final long serialVersionUID = 5356829327469167281L;

	private String created;
	private String content; // 邀约内容
	private String place; // 发布地址
	private String position; // 发布位置
	private int sex; // 性别要求
	private int fee; // 费用
	private int type; // 邀约类型(其他0/滑雪1/漂流2/电影3/唱歌4/运动5/吃饭6/品茶7/棋牌8/郊游9)
	/**
	 * Code turned into text by getTriptypeString through ConstantValue.invitationTriptypes.
	 */
	private int triptype;
	private String title; // 邀约标题
	private String movieId; // 电影id
	private String movieName; // 电影名称
	private AccountInfo account; // 邀约发布者账号
	private int praise; // 赞赏数
	private int replyCount; // 回复数

	private String time;// 邀约时间
	private int tripnumber;// 参加人数
	/**
	 * Set only by update, from the key "sportName"; the constructor leaves it null.
	 */
	private String sportsName;// 运动名称

	/**
	 * Initialized here so these getters return a list even when parsing fails early; the setters
	 * can still replace the lists with null.
	 */
	private ArrayList<String> picList = new ArrayList<String>(); // 邀约图片
	private ArrayList<ReplyInfo> replyList = new ArrayList<ReplyInfo>(); // 回复列表
	private ArrayList<PraiseInfo> praiseList = new ArrayList<PraiseInfo>(); // 点赞列表

	/**
	 * Indexed by type for codes 1 to 9. Entry 0 exists, but getTypeString returns title for type 0
	 * instead of reading it.
	 */
	private final static String[] types = { "其他", "滑雪", "漂流", "电影", "唱歌", "运动", "吃饭", "品茶", "棋牌", "郊游" };

	/**
	 * A null json leaves every field at its default, with empty lists. Only "id" and "account" are
	 * required; every other key falls back to "" or 0 when absent.
	 */
	public InvitationInfo(JSONObject json) {
		if (json != null) {
			try {
				setId(json.getString("id"));
				setContent(json.optString("content"));
				setCreated(json.optString("created"));
				// praise is read from "count", replyCount from "cost" and fee from "charge". A
				// change to a server key name therefore means changing these lines, not the
				// setters.
				setPraise(json.optInt("count"));
				setReplyCount(json.optInt("cost"));
				setSex(json.optInt("sex"));
				setFee(json.optInt("charge"));
				setTitle(json.optString("title"));
				setType(json.optInt("type"));
				setPosition(json.optString("position"));
				setMovieId(json.optString("movieId"));
				setMovieName(json.optString("movieName"));
				// optString yields "" when "addtime" is absent, so setTime never receives null
				// from here.
				setTime(json.optString("addtime"));
				setTripnumber(json.optInt("tripnumber"));
				setPlace(json.optString("place"));
				setTriptype(json.optInt("triptype"));
				// Parsed before the pictures, so a missing or non-object "account" throws here and
				// leaves picList empty.
				JSONObject accountJson = json.getJSONObject("account");
				AccountInfo mPerson = new AccountInfo(accountJson);
				setAccount(mPerson);

				if (json.has("picInvite")) {
					// Splitting "a;;b;" gives ["a", "", "b"] because trailing empty parts are
					// dropped; the loop then skips the blank entry, leaving [a, b]. An empty or
					// missing-valued string yields no pictures.
					String arrUrls[] = json.optString("picInvite").split(";");
					for (int i = 0; i < arrUrls.length; i++)
						if (arrUrls[i].equals(""))
							continue;
						else
							picList.add(arrUrls[i]);
				}

			} catch (JSONException e) {
				// Errors are only logged; fields set before the failing key keep their values, and
				// the rest stay at their defaults.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the constructor, every key here is optional, but a missing one resets its field to ""
	 * or 0 rather than keeping the old value. A null json leaves the object unchanged.
	 */
	public void update(JSONObject json) {
		if (json != null) {
			setPlace(json.optString("place"));
			setSex(json.optInt("sex"));
			setFee(json.optInt("charge"));
			setTriptype(json.optInt("triptype"));
			setSportsName(json.optString("sportName"));
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public int getSex() {
		return sex;
	}

	public String getSexString() {
		// Codes at or beyond the array length give an empty string instead of throwing;
		// getFeeString and getTriptypeString use the same rule.
		return sex < ConstantValue.invitationSexs.length ? ConstantValue.invitationSexs[sex] : "";
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getFee() {
		return fee;
	}

	public String getFeeString() {
		return fee < ConstantValue.invitationFees.length ? ConstantValue.invitationFees[fee] : "";
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public int getType() {
		return type;
	}

	/**
	 * Type 0 shows the post's own title. For example, type 3 gives types[3], and type 12 gives "".
	 */
	public String getTypeString() {
		if (type == 0)
			return title;
		else
			return type < types.length ? types[type] : "";
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTriptype() {
		return triptype;
	}

	public String getTriptypeString() {
		return triptype < ConstantValue.invitationTriptypes.length ? ConstantValue.invitationTriptypes[triptype] : "";
	}

	public void setTriptype(int triptype) {
		this.triptype = triptype;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public AccountInfo getAccount() {
		return account;
	}

	public void setAccount(AccountInfo account) {
		this.account = account;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * Returns the live list, so changes made by callers are seen by this object; the other list
	 * getters behave the same way.
	 */
	public ArrayList<String> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public ArrayList<ReplyInfo> getReplyList() {
		return replyList;
	}

	public void setReplyList(ArrayList<ReplyInfo> replyList) {
		this.replyList = replyList;
	}

	public ArrayList<PraiseInfo> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(ArrayList<PraiseInfo> praiseList) {
		this.praiseList = praiseList;
	}

	/**
	 * Scans praiseList in order and returns the first entry whose nickname equals the argument, or
	 * null when none matches. Each entry's getNickname must be non-null for the comparison to run.
	 */
	public PraiseInfo getPraiseInfoByNickname(String nickname) {
		Iterator<PraiseInfo> iterator = praiseList.iterator();
		while (iterator.hasNext()) {
			PraiseInfo praise = iterator.next();
			if (praise.getNickname().equals(nickname))
				return praise;
		}

		return null;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getSportsName() {
		return sportsName;
	}

	public void setSportsName(String sportsName) {
		this.sportsName = sportsName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		// Removes every " 00:00" substring, so a value ending in a zero time keeps only the part
		// before it. A null argument throws NullPointerException.
		this.time = time.replace(" 00:00", "");
	}

	public int getTripnumber() {
		return tripnumber;
	}

	public void setTripnumber(int tripnumber) {
		this.tripnumber = tripnumber;
	}
}
