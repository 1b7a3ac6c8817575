package com.baidu.location;

/**
 * Stand-in for Baidu location's options. The scan span, the GPS switch and the address
 * request shape the stand-in's answers; the other settings have nothing to act on.
 */
public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	int scanSpan;
	boolean openGps;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
	}

	/** Fixes are reported in the device's own coordinates. */
	public void setCoorType(String coorType) {
	}

	/** Under 1000 ms: one answer; else an answer every span until stop. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setEnableSimulateGps(boolean enable) {
	}
}
