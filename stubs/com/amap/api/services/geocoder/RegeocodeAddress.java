package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/** Stand-in for AMap's RegeocodeAddress: the city code, district and nearby places of a point. */
public class RegeocodeAddress {
	private final String cityCode;
	private final String district;
	private final List<PoiItem> pois;

	public RegeocodeAddress(String cityCode, String district, List<PoiItem> pois) {
		this.cityCode = cityCode;
		this.district = district;
		this.pois = pois;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
