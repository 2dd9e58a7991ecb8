package com.amap.api.maps2d;

import android.location.Location;

/** Stand-in for AMap's LocationSource: the app's supplier of fixes for the map's location layer. */
public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
