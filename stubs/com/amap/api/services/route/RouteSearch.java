package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.List;

/**
 * Stand-in for AMap's route search (AMap's routing servers): a drive route is the great-circle
 * distance times a road factor, driven at an average city speed. The answer comes on the main
 * thread.
 */
public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** mode 0 is the default driving mode; via points, areas and roads to avoid change nothing here. */
	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	/** Roads are this much longer than the straight line. */
	private static final double ROAD_FACTOR = 1.3;
	/** Average driving speed, metres per second (30 km/h). */
	private static final double SPEED = 30 / 3.6;

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		double metres = Places.distance(query.fromAndTo.from, query.fromAndTo.to) * ROAD_FACTOR;
		final DriveRouteResult result = new DriveRouteResult(
				new DrivePath((float) metres, Math.round(metres / SPEED)));
		final OnRouteSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onDriveRouteSearched(result, 0);
			}
		});
	}
}
