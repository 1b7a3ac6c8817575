package com.igexin.sdk.message;

import java.io.Serializable;

/** Stand-in for Getui's command result (a push server's SDK): which command answered. */
public class GTCmdMessage implements Serializable {
	private final int action;

	public GTCmdMessage(int action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "GTCmdMessage{action=" + action + "}";
	}
}
