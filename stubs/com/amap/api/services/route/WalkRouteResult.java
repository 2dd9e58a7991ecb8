package com.amap.api.services.route;

/** Stand-in for AMap's WalkRouteResult (only named by the app's listener). */
public class WalkRouteResult {
}
