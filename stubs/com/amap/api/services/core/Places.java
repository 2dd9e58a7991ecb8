package com.amap.api.services.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Part of the AMap stand-in (AMap's place servers): the place list shipped on the class path
 * (/com/amap/api/services/places.json), with the distances the search and location stand-ins
 * work out.
 */
public final class Places {
	public static final List<PoiItem> ALL = load();

	private Places() {
	}

	private static List<PoiItem> load() {
		try (Reader in = new InputStreamReader(
				Places.class.getResourceAsStream("/com/amap/api/services/places.json"),
				StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, new TypeToken<List<PoiItem>>() {
			}.getType());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
		double dLa = la2 - la1, dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
	}

	public static PoiItem nearest(LatLonPoint point) {
		PoiItem best = null;
		for (PoiItem p : ALL) {
			if (best == null || distance(point, p.getLatLonPoint()) < distance(point, best.getLatLonPoint())) {
				best = p;
			}
		}
		return best;
	}

	/** The name of the place's city, e.g. "Hong Kong". */
	public static String city(PoiItem p) {
		return p.city;
	}
}
