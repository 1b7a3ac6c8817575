/*
 * Serializable holder for one picture record: its own id, the picture source string and the
 * related inviteid, all kept as plain strings.
 */
package com.sun.tuituizu.model.myworld;

import java.io.Serializable;

public class PicList implements Serializable{

	private String id;
	private String picsrc;
	private String inviteid;

	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return this.id;
	}
	public void setPicsrc(String picsrc){
		this.picsrc = picsrc;
	}
	public String getPicsrc(){
		return this.picsrc;
	}
	public void setInviteid(String inviteid){
		this.inviteid = inviteid;
	}
	public String getInviteid(){
		return this.inviteid;
	}

}
