/*
 * Wraps one Description string read from a JSON object. With a null object the value stays null,
 * and with no such key it becomes "".
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AdvertisementDetialInfo implements Serializable{

	private static final long serialVersionUID = -4473538375361994487L;
	private String Description;

	public AdvertisementDetialInfo(JSONObject d){
		if (d != null) {
			this.setDescription(d.optString("Description"));
		}
	}
	
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
}
