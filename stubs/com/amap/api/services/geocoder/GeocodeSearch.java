package com.amap.api.services.geocoder;

import android.content.Context;

/**
 * Stand-in for AMap's GeocodeSearch. The app only registers its listener and never sends a query,
 * so no search is done here.
 */
public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}
}
