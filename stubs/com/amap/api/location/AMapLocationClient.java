package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

/**
 * Stand-in for AMap's location client (the device's positioning): the device is at the setting
 * amap.location ("lat,lng"; default Central, Hong Kong), and its city, city code and POI name are
 * those of the nearest place of the place list. Fixes come on the main thread, once, or every
 * interval when one is set, until stopLocation.
 */
public class AMapLocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			// scheduled first, so that stopLocation inside the listener cancels it
			if (option.interval > 0) {
				main.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		main.removeCallbacks(fix);
		main.post(fix);
	}

	public void stopLocation() {
		main.removeCallbacks(fix);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private static AMapLocation locate() {
		String[] at = System.getProperty("amap.location", "22.2819,114.1582").split(",");
		LatLonPoint point = new LatLonPoint(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
		PoiItem place = Places.nearest(point);
		AMapLocation loc = new AMapLocation("lbs");
		loc.setLatitude(point.getLatitude());
		loc.setLongitude(point.getLongitude());
		loc.setTime(System.currentTimeMillis());
		loc.city = Places.city(place);
		loc.cityCode = place.getCityCode();
		loc.poiName = place.getTitle();
		return loc;
	}
}
