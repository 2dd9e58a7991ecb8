package com.belrimex.vberhkuser.bean;

import java.io.Serializable;

/**
 * An airport of a city (CityInfo.AirList). Serializable, as it travels in intent extras. AreaCode
 * is the district adcode; Lat and Lng are text and are parsed by the callers.
 */
public class AirPortInfo implements Serializable {
	private String Name;
	private String EnName;
	private String AreaCode;
	private String Lat;
	private String Lng;

	public String getName() {
		return Name;
	}

	public String getEnName() {
		return EnName;
	}

	public String getAreaCode() {
		return AreaCode;
	}

	public String getLat() {
		return Lat;
	}

	public String getLng() {
		return Lng;
	}
}
