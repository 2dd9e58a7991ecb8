package com.amap.api.services.core;

/**
 * Stand-in for AMap search's PoiItem: one place of the place list (places.json; the fields are its
 * keys).
 */
public class PoiItem {
	private String title;
	private String snippet;
	private double lat;
	private double lng;
	private String adcode;
	private String adname;
	private String citycode;
	String city;

	public LatLonPoint getLatLonPoint() {
		return new LatLonPoint(lat, lng);
	}

	public String getAdCode() {
		return adcode;
	}

	public String getAdName() {
		return adname;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityCode() {
		return citycode;
	}
}
