/*
 * Turns one JSON object from the server into a serializable post record holding scalar fields, the
 * author account, picture paths, replies and praises. The constructor does all the parsing, and
 * the getters and setters then expose the fields and the three lists. The lists are handed out by
 * reference, so callers that add to them change this object. getPraiseInfoByNickname searches the
 * praise list that the constructor filled.
 */
package com.sun.tuituizu.model.myworld;

import com.sun.tuituizu.model.AccountInfo;
import com.sun.tuituizu.model.PraiseInfo;
import com.sun.tuituizu.model.ReplyInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result implements Serializable {

	private String id;
	private String content;
	private String admid;
	private AccountInfo account; //账号对象，包括：昵称，头像，年龄，id

	private int count;
	private String position;
	private int cost;
	private String created;

	private String type;
	private String mpic;
	private String isdelect;
	private String mvic;

	private ArrayList<ReplyInfo> replyList = new ArrayList<ReplyInfo>(); //评论列表
	private ArrayList<PraiseInfo> priseList = new ArrayList<PraiseInfo>(); //赞列表
	/**
	 * Holds only the picsrc strings taken from each picList element, not PicList objects.
	 */
	private ArrayList<String> picList = new ArrayList<String>();  //图片列表

	/**
	 * A null argument leaves every field at its default and the lists empty. id, content, created
	 * and account are required: a missing one throws JSONException, which is caught and printed,
	 * so the object keeps whatever was set before the failing key and every later step is skipped.
	 */
	public Result(JSONObject json){
		if(json != null){
			try {
				setId(json.getString("id"));
				setContent(json.getString("content"));
				setCreated(json.getString("created"));
				// optInt and optString fall back to 0 and an empty string when count or position
				// is absent.
				setCount(json.optInt("count"));
				setPosition(json.optString("position"));
				JSONArray picArray = json.optJSONArray("picList");
				if (picArray != null) {
					for (int i = 0; i < picArray.length(); i++) {
						JSONObject picInfo = picArray.getJSONObject(i);
						// Each picList element must be an object with a picsrc key; e.g.
						// [{"picsrc":"a.jpg"},{"picsrc":"b.jpg"}] gives picList [a.jpg, b.jpg].
						String path = picInfo.getString("picsrc");
						this.picList.add(path);
					}
				}


				// cost stays 0 unless the key is present.
				if (json.has("cost")) {
					setCost(json.getInt("cost"));
				} else if (json.has("replyList")) {
					json.optJSONArray("replyList");
				}

				JSONObject accountJson = json.getJSONObject("account");
				AccountInfo author = new AccountInfo(accountJson);
				setAccount(author);
				//发布人
				getAccount().setId(accountJson.getString("id"));
				getAccount().setNickname(accountJson.getString("nickname"));
				getAccount().setAge(accountJson.getInt("age"));
				getAccount().setPersonPic(accountJson.optString("personPic"));

				// Replies are appended to the list, each built by ReplyInfo from its own JSON
				// object.
				JSONArray replyArray = json.optJSONArray("replyList");
				if(replyArray!=null){
					for(int i=0;i<replyArray.length();i++){
						ReplyInfo rInfo = new ReplyInfo(replyArray.getJSONObject(i));
						getReplyList().add(rInfo);
					}
				}

				JSONArray priseArray = json.optJSONArray("priseList");
				// The praise list is emptied first, so afterwards it holds only the entries from
				// this JSON.
				getPriseList().clear();
				if(priseArray!=null){
					for(int i=0;i<priseArray.length();i++){
						JSONObject jo = priseArray.getJSONObject(i);
						JSONObject accountInfo = jo.getJSONObject("account");
						// Each praise needs its own id, a long created value and an account with
						// id and nickname.
						PraiseInfo info = new PraiseInfo(
								jo.getString("id"),
								jo.getLong("created"),
								accountInfo.getString("id"),
								accountInfo.getString("nickname"));
						getPriseList().add(info);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks priseList in order and returns the first praise whose nickname equals the argument, or
	 * null when none matches or the list is empty.
	 */
	public PraiseInfo getPraiseInfoByNickname(String nickname){
		PraiseInfo info = null;
		for (PraiseInfo i : this.priseList) {
			if(i.getNickname().equals(nickname)){
				info = i;
				break;
			}
		}
		return info;
	}

	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return this.id;
	}
	public void setContent(String content){
		this.content = content;
	}
	public String getContent(){
		return this.content;
	}
	public void setAdmid(String admid){
		this.admid = admid;
	}
	public String getAdmid(){
		return this.admid;
	}
	public void setAccount(AccountInfo account){
		this.account = account;
	}
	public AccountInfo getAccount(){
		return this.account;
	}
	public void setCount(int count){
		this.count = count;
	}
	public int getCount(){
		return this.count;
	}
	public void setPosition(String position){
		this.position = position;
	}
	public String getPosition(){
		return this.position;
	}
	public void setCost(int cost){
		this.cost = cost;
	}
	public int getCost(){
		return this.cost;
	}
	public void setCreated(String created){
		this.created = created;
	}
	public String getCreated(){
		return this.created;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return this.type;
	}
	public void setMpic(String mpic){
		this.mpic = mpic;
	}
	public String getMpic(){
		return this.mpic;
	}
	public void setIsdelect(String isdelect){
		this.isdelect = isdelect;
	}
	public String getIsdelect(){
		return this.isdelect;
	}


	public void setMvic(String mvic){
		this.mvic = mvic;
	}
	public String getMvic(){
		return this.mvic;
	}

	public void setPicList(ArrayList<String> picList){
		this.picList = picList;
	}
	public ArrayList<String> getPicList(){
		return this.picList;
	}


	public ArrayList<ReplyInfo> getReplyList() {
		return replyList;
	}
	public void setReplyList(ArrayList<ReplyInfo> replyList) {
		this.replyList = replyList;
	}
	public ArrayList<PraiseInfo> getPriseList() {
		return priseList;
	}
	public void setPriseList(ArrayList<PraiseInfo> priseList) {
		this.priseList = priseList;
	}

}
