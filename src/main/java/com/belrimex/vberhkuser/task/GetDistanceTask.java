/*
 * Starts an AMap driving-route search in its constructor. When the result arrives through
 * onDriveRouteSearched, it writes the first path's length in kilometres to the activity's
 * R.id.tv_plane_km view. It also keeps that distance and the path's duration as strings for the
 * two getters. The search starts only when both latitudes are non-null. Only a drive query is ever
 * issued, so the bus and walk callbacks do nothing.
 */
package com.belrimex.vberhkuser.task;

import android.app.Activity;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.belrimex.vberhkuser.app.R;

import java.text.DecimalFormat;

public class GetDistanceTask implements RouteSearch.OnRouteSearchListener {
	private Activity context;
	/**
	 * Kilometres with two decimals, for example "1.50".
	 */
	private String distance;// 距离
	/**
	 * The path's duration turned into a string as returned, with no unit conversion.
	 */
	private String totalTime;// 时间

	public GetDistanceTask(Activity context, Double startLat, Double startLng,
			Double endLat, Double endLon) {
		this.context = context;
		// Only the latitudes are checked. With either one null, no search starts and nothing is
		// ever written to the view.
		if (startLat != null && endLat != null) {
			// 开始搜索
			RouteSearch mRouteSearch = new RouteSearch(context);
			mRouteSearch.setRouteSearchListener(this);
			final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(startLat,
					startLng), new LatLonPoint(endLat, endLon));
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
		if (errorCode == 0 && driveRouteResult != null && !driveRouteResult.getPaths().isEmpty()) {
			// Only the first path is used. A failed search or one with no route leaves the
			// distance unset.
			float metres = driveRouteResult.getPaths().get(0).getDistance();// 获得距离
			DecimalFormat fnum = new DecimalFormat("##0.00");
			// Metres are divided by 1000 and formatted with at least one integer digit and two
			// decimals: 1500 m gives "1.50", and 250 m gives "0.25".
			distance = fnum.format(metres / 1000);
			
			totalTime = "" + driveRouteResult.getPaths().get(0).getDuration();

			((TextView) context.findViewById(R.id.tv_plane_km)).setText(distance+"Km");
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

	}

	/**
	 * Both getters return null until a drive route has been found.
	 */
	public String getDistance() {
		return distance;
	}

	public String getTotalTime() {
		return totalTime;
	}

	

}
