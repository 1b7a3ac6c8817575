/*
 * Builds one ticket-exchange record from JSON and marks it as type 2 in ModelBase. The ticket
 * title and logo come from the nested "jingquPiao" object. The time is formatted through the
 * inherited parseDateTime formatter.
 */
package com.sun.tuituizu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeInfo extends ModelBase{
	private String SceneryName;
	private int TickentCount;
	private int SpendCount;
	private String DHPhone;
	private String DHtime;
	private String id;
	private String imageUrl;
	
	public ExchangeInfo(JSONObject d){
		// jingquPiao, its title and count are required. A missing one throws, the catch prints it,
		// and the fields after that point stay unset.
		try{
			if(d != null){
				this.setType(2);
				this.setId(d.optString("id"));
				
				JSONObject scenary = d.getJSONObject("jingquPiao");//景区票 
				this.setSceneryName(scenary.getString("title"));
				this.setTickentCount(d.getInt("count"));
				this.setSpendCount(d.optInt("costjifen"));
				setImageUrl(scenary.optString("logourl"));
				// tickettime is preferred over created, and mobilephone over ticketphone. If
				// neither time key is present, optLong yields 0 and that value is formatted.
				if(d.has("tickettime")){
					this.setDHtime(d.optLong("tickettime"));
				}else{
					this.setDHtime(d.optLong("created"));
				}
				if(d.has("mobilephone")){
					this.setDHPhone(d.optString("mobilephone"));
				} else
					this.setDHPhone(d.optString("ticketphone"));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**景点名字*/
	public String getSceneryName() {
		return SceneryName;
	}
	/**景点名字*/
	public void setSceneryName(String sceneryName) {
		SceneryName = sceneryName;
	}
	/**兑换票数*/
	public int getTickentCount() {
		return TickentCount;
	}
	/**兑换票数*/
	public void setTickentCount(int tickentCount) {
		TickentCount = tickentCount;
	}
	/**花费积分*/
	public int getSpendCount() {
		return SpendCount;
	}
	/**花费积分*/
	public void setSpendCount(int spendCount) {
		SpendCount = spendCount;
	}
	/**兑换时间*/
	public String getDHtime() {
		return DHtime;
	}
	/**兑换时间*/
	public void setDHtime(long dHtime) {
		// Stores the formatted text rather than the number, so the raw timestamp is not kept.
		DHtime = parseDateTime.format(dHtime);
	}
	/**兑换手机*/
	public String getDHPhone() {
		return DHPhone;
	}
	/**兑换手机*/
	public void setDHPhone(String dHPhone) {
		DHPhone = dHPhone;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
}
