package com.easemob;

/**
 * Stand-in for the Easemob chat SDK's callback (the SDK is not served and its chat server
 * cannot be had): the answer to a login, logout or send.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
