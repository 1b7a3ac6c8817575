/*
 * Holds one nearby-user entry: the distance text plus an AccountInfo built from the nested
 * "account" object. Height, degree and birthday are then copied onto that account from the outer
 * object.
 */
package com.sun.tuituizu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyInfo {
	private AccountInfo account; // 好友账号
	private String distance; // 好友距离
	private int age;

	/**
	 * jsonObject must be non-null. "distence" is read first, so if it is missing the account stays
	 * null and getAccount returns null.
	 */
	public NearbyInfo(JSONObject jsonObject) {
		try {
			setDistance(jsonObject.getString("distence"));
			setAccount(new AccountInfo(jsonObject.getJSONObject("account")));
			// Depends on the account set on the line before. The cast truncates the height toward
			// zero, so 175.8 becomes 175.
			getAccount().setHigh((int) jsonObject.getDouble("high"));
			getAccount().setDegree(jsonObject.optString("degree"));
			// Removes every ".0" in the text, for example a trailing fractional-seconds part.
			getAccount().setBirthday(jsonObject.optString("birthday").replace(".0", ""));
			// Age comes from the nested account object and defaults to 0 when absent.
			setAge(jsonObject.getJSONObject("account").optInt("age"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public AccountInfo getAccount() {
		return account;
	}

	public void setAccount(AccountInfo account) {
		this.account = account;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

}
