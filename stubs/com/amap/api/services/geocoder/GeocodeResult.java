package com.amap.api.services.geocoder;

/** Stand-in for AMap's GeocodeResult (only named by the app's listener). */
public class GeocodeResult {
}
