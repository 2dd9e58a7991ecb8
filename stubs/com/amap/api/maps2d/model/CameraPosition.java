package com.amap.api.maps2d.model;

/** Stand-in for AMap's CameraPosition: where the camera looks and its zoom. */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
