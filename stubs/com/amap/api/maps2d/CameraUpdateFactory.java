package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** Stand-in for AMap's CameraUpdateFactory. */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** New centre, same zoom. */
	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null);
	}

	/** New zoom, same centre. */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
