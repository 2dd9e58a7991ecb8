package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap's AMapLocation: a fix with the city and nearest place of the point. */
public class AMapLocation extends Location {
	String city;
	String cityCode;
	String poiName;
	int errorCode;
	String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getPoiName() {
		return poiName;
	}

	/** 0 means success. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
