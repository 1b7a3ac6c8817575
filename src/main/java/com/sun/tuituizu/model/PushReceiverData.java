/*
 * One static JSON slot shared by all callers, null until something assigns it.
 */
package com.sun.tuituizu.model;

import org.json.JSONObject;

/**
 * 推送消息临时储存在此处
 *
 */
public class PushReceiverData {

	public static JSONObject data = null;
}
