/*
 * Holds one social-circle post parsed from a server JSON object: its content, raw created time,
 * praise count, trip details stored as integer codes, the poster's account, pictures, replies and
 * praises. Required keys are read with get calls and optional ones with opt calls. A missing id,
 * content, created or account key aborts parsing at that point, prints the exception and leaves
 * the remaining fields at their defaults. The codes sex, fee and triptype become labels by
 * indexing arrays in ConstantValue, and the lists are returned live by their getters.
 */
package com.sun.tuituizu.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 认识信息的Model
 */
public class ZurenquanInfo extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String content; // 内容
	private String created; // 创建时间
	private int praise; // 喜欢数
	private String userId;
	private String nickname;  //呢称
	private int age;  //年龄
	private AccountInfo account; //玩友的信息
	private String personPic;   //用户的头像

	private String startplace; // 出发地
	private String endplace; // 目的地
	private String starttime; // 开始时间
	private String endtime;  // 结束时间	
	private int sex;  // 性别
	private int fee;  //费用
	private int triptype; //出发方式
	private int tripnumber; //参加出游的人数
	private String city; // 城市
	private int replyCount;  //评论的数量
	
	private ArrayList<String> picList; // 图片列表
	private ArrayList<ReplyInfo> replyList; // 评论list
	private ArrayList<PraiseInfo> praiseList; // 点赞list

	/**
	 * 初始化
	 * 
	 * @param obj
	 */
	public ZurenquanInfo(JSONObject obj) {
		picList = new ArrayList<String>();
		replyList = new ArrayList<ReplyInfo>();
		praiseList = new ArrayList<PraiseInfo>();
		if (obj != null) {
			try {
				setId(obj.getString("id"));
				setContent(obj.getString("content"));
				// created is kept as the raw millisecond number in decimal text, and formatting is
				// left to the caller.
				setCreated(String.valueOf(obj.getLong("created")));
				setPraise(obj.optInt("praise"));
				setStartplace(obj.optString("startplace"));
				setEndplace(obj.optString("endplace"));
				setStarttime(obj.optString("starttime"));
				setEndtime(obj.optString("endtime"));
				// The city comes from the position key, and the fee code from charge.
				setCity(obj.optString("position"));
				setTripnumber(obj.optInt("tripnumber"));
				setTriptype(obj.optInt("triptype"));
				setFee(obj.optInt("charge"));
				setSex(obj.optInt("sex"));

				// 取得图片列表
				JSONArray plarr = null;
				// Each picture entry is an object whose picsrc string is appended in order.
				if (obj.has("picList")) {
					plarr = obj.getJSONArray("picList");
					for (int i = 0; i < plarr.length(); i++) {
						JSONObject st = plarr.getJSONObject(i);
						getPiclist().add(st.getString("picsrc"));
					}
				}
				// 取得问题的回复数
				if (obj.has("count"))
					setReplyCount(obj.getInt("count"));
				else if (obj.has("replyList")) {
					JSONArray rlArr = obj.optJSONArray("replyList");
					if (rlArr != null)
						setReplyCount(rlArr.length());
				}
				
				// 取得账户相关信息
				JSONObject jActor = obj.getJSONObject("account");
				setAccount(new AccountInfo(jActor));
				
				// The poster's id, nickname, age and picture are also copied into flat fields next
				// to the AccountInfo object.
				setUserId(jActor.getString("id"));
				setNickname(jActor.getString("nickname"));
				setAge(jActor.getInt("age"));
				setPersonPic(jActor.optString("personPic"));

				// 解析评论
				JSONArray rparr = obj.optJSONArray("replyList");
				if (rparr != null) {
					for (int i = 0; i < rparr.length(); i++) {
						ReplyInfo rInfo = new ReplyInfo(rparr.getJSONObject(i));
						getReplyList().add(rInfo);
					}
				}

				// 解析赞列表
				JSONArray praiArr = obj.optJSONArray("priseList");
				getPraiseList().clear();
				if (praiArr != null) {
					for (int i = 0; i < praiArr.length(); i++) {
						JSONObject jPraise = praiArr.getJSONObject(i);
						JSONObject jAct = jPraise.getJSONObject("account");
						getPraiseList().add(
								new PraiseInfo(jPraise.getString("id"),
										jPraise.getLong("created"), jAct
												.getString("id"), jAct
												.getString("nickname")));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Appends each non-null address followed by a semicolon: ["a", null, "b"] gives "a;b;", and an
	 * empty list gives "".
	 */
	public String getPiclistString() {
		String picsrcStr = "";
		for (String str : picList) {
			if (str != null) { // str为一个图片地址
				picsrcStr += str + ";";
			}
		}
		return picsrcStr;
	}
	
	/**
	 * The first picture serves as the cover, or null when there are none.
	 */
	public String getPicture() {
		return (picList.size() == 0) ? null : picList.get(0);
	}

	public ArrayList<String> getPiclist() {
		return picList;
	}
	public void setPiclist(ArrayList<String> piclist) {
		this.picList = piclist;
	}
	
	public String getStartplace() {
		return startplace;
	}
	public void setStartplace(String startplace) {
		this.startplace = startplace;
	}
	public String getEndplace() {
		return endplace;
	}
	public void setEndplace(String endplace) {
		this.endplace = endplace;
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
	
	public ArrayList<ReplyInfo> getReplyList() {
		return replyList;
	}

	public void setReplyList(ArrayList<ReplyInfo> replyList) {
		this.replyList = replyList;
	}

	public ArrayList<PraiseInfo> getPraiseList() {
		return praiseList;
	}
	
	/**
	 * Returns the first praise whose nickname equals name, or null when none matches.
	 */
	public PraiseInfo getPraiseInfoByNickname(String name) {
		for (PraiseInfo pi : praiseList) {
			if (pi.getNickname().equals(name))
				return pi;
		}
		return null;
	}
	
	public String getPersonPic() {
		return personPic;
	}

	public void setPersonPic(String personPic) {
		this.personPic = personPic;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}


	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public AccountInfo getAccount() {
		return account;
	}

	public void setAccount(AccountInfo account) {
		this.account = account;
	}

	public int getSex() {
		return sex;
	}
	
	public String getSexString() {
		// A code at or beyond the array length yields an empty string. The fee and triptype label
		// getters below follow the same rule with their own arrays.
		return (sex < ConstantValue.sexs.length) ? ConstantValue.sexs[sex] : "";
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getFee() {
		return fee;
	}
	
	public String getFeeString() {
		return (fee < ConstantValue.fees.length) ? ConstantValue.fees[fee] : "";
	}
	
	public void setFee(int fee) {
		this.fee = fee;
	}

	public int getTriptype() {
		return triptype;
	}
	
	public String getTriptypeString() {
		return (triptype < ConstantValue.triptypes.length) ? ConstantValue.triptypes[triptype] : "";
	}

	public void setTriptype(int triptype) {
		this.triptype = triptype;
	}

	public int getTripnumber() {
		return tripnumber;
	}

	public void setTripnumber(int tripnumber) {
		this.tripnumber = tripnumber;
	}
}
