package com.belrimex.vberhkuser.bean;

/**
 * The driver's position (GetDriverPosition), as text; callers parse it.
 */
public class DriverLocationInfo {
	private String Lat;
	private String Lng;

	public String getLat() {
		return Lat;
	}

	public String getLng() {
		return Lng;
	}
}
