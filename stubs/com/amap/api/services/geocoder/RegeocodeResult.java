package com.amap.api.services.geocoder;

/** Stand-in for AMap's RegeocodeResult: the address found for a point. */
public class RegeocodeResult {
	private final RegeocodeAddress address;

	public RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
