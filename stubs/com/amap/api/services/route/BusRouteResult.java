package com.amap.api.services.route;

/** Stand-in for AMap's BusRouteResult (only named by the app's listener). */
public class BusRouteResult {
}
