/*
 * Marker's constructor copies these fields; any field left unset stays null, zero or false.
 */
package com.amap.api.maps2d.model;

/** Stand-in for AMap's MarkerOptions: what a new marker starts with. */
public final class MarkerOptions {
	String title;
	BitmapDescriptor icon;
	float zIndex;
	LatLng position;
	boolean draggable;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
