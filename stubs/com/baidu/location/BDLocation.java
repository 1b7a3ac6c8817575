package com.baidu.location;

/**
 * Stand-in for Baidu location's result: a fix from the GPS or network provider, or
 * TypeNoFix (latitude and longitude 0) when the device holds none.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	public static final int TypeOffLineLocation = 3;
	public static final int TypeNoFix = 0;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(int locType, double latitude, double longitude, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city of the fix, or null when no address was asked for or none is known. */
	public String getCity() {
		return city;
	}
}
