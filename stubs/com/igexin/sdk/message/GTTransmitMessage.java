package com.igexin.sdk.message;

import java.io.Serializable;

/** Stand-in for Getui's pass-through message (a push server's SDK): the payload pushed to the app. */
public class GTTransmitMessage implements Serializable {
	private final byte[] payload;

	public GTTransmitMessage(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
