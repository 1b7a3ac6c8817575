/*
 * Holds one invitation record from JSON: who invited, who was invited, when, and the inviter's
 * picture from the nested "inviteAccount" object. All keys are required. The first missing one is
 * logged and leaves its field and every later field null, and a null argument leaves all fields
 * null.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _invitename;
	private String _invitedname;
	private String _invitetime;
	private String _invitePersonPic;

	public InviteInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// setInvitaionUser stores the inviter name from "invitename", and
				// setUInvitaionUser stores the invitee name from "invitedname".
				setInvitaionUser(jsonObject.getString("invitename"));
				setUInvitaionUser(jsonObject.getString("invitedname"));
				setInvitaionTime(jsonObject.getString("invitetime"));

				JSONObject invitaccount = jsonObject.getJSONObject("inviteAccount");
				// Unlike optString elsewhere in these models, getString makes a missing personPic
				// a parse failure, leaving the picture null.
				setInvitePersonPic(invitaccount.getString("personPic"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getInvitaionUser() {
		return _invitename;
	}

	public void setInvitaionUser(String name) {
		_invitename = name;
	}

	public String getUInvitaionUser() {
		return _invitedname;
	}

	public void setUInvitaionUser(String name) {
		_invitedname = name;
	}

	public String getInvitaionTime() {
		return _invitetime;
	}

	public void setInvitaionTime(String _invitetime) {
		this._invitetime = _invitetime;
	}

	public String getInvitePersonPic() {
		return _invitePersonPic;
	}

	public void setInvitePersonPic(String _invitePersonPic) {
		this._invitePersonPic = _invitePersonPic;
	}
}
