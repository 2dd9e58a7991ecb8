package com.amap.api.maps2d.model;

import android.graphics.Point;

import java.util.List;

/**
 * Stand-in for AMap's Marker: a marker on the map (held in the map's marker list). A marker pinned
 * by setPositionByPixels stays at that screen point whatever the camera does.
 */
public final class Marker {
	private final List<Marker> markers;
	private final String title;
	private final boolean draggable;
	private BitmapDescriptor icon;
	private LatLng position;
	private float zIndex;
	private Point pixels;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, List<Marker> markers) {
		this.markers = markers;
		title = options.title;
		icon = options.icon;
		zIndex = options.zIndex;
		position = options.position;
		draggable = options.draggable;
	}

	public void setPositionByPixels(int x, int y) {
		pixels = new Point(x, y);
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public String getTitle() {
		return title;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		pixels = null;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/** Takes the marker off the map; calling it again does nothing. */
	public void remove() {
		markers.remove(this);
		infoWindowShown = false;
	}

	public void destroy() {
		remove();
		icon = null;
	}
}
