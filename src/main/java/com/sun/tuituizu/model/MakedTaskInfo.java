/*
 * Holds one task row parsed from JSON whose keys match the field names exactly. Keys are read in
 * order with required getters. The first missing or unreadable key therefore stops parsing and
 * leaves its field and all later fields at 0 or null.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MakedTaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int TaskID;
	private String TaskSubject;
	private int BeiYong1;
	private String TaskStatus;

	public MakedTaskInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// getInt needs a value org.json can read as a number; otherwise it throws a
				// JSONException, which is only logged.
				setTaskID(jsonObject.getInt("TaskID"));
				setTaskSubject(jsonObject.getString("TaskSubject"));
				setBeiYong1(jsonObject.getInt("BeiYong1"));
				setTaskStatus(jsonObject.getString("TaskStatus"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getTaskID() {
		return TaskID;
	}

	public void setTaskID(int taskID) {
		TaskID = taskID;
	}

	public String getTaskSubject() {
		return TaskSubject;
	}

	public void setTaskSubject(String taskSubject) {
		TaskSubject = taskSubject;
	}

	public int getBeiYong1() {
		return BeiYong1;
	}

	public void setBeiYong1(int beiYong1) {
		BeiYong1 = beiYong1;
	}

	public String getTaskStatus() {
		return TaskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		TaskStatus = taskStatus;
	}

}
