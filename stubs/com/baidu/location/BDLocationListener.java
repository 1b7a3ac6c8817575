package com.baidu.location;

/** Stand-in for Baidu location's listener (a device service): hears each fix or failure. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
