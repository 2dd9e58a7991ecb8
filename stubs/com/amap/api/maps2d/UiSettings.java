package com.amap.api.maps2d;

/** Stand-in for AMap's UiSettings: holds which map controls are shown (none is drawn). */
public final class UiSettings {
	private boolean scaleControlsEnabled;
	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled;
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
