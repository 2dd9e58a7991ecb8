/*
 * Filters Places.ALL in three steps: by keyword (title or snippet, case-insensitive), by bound
 * radius and then by city. It sorts by distance from the bound's centre when asked, then posts one
 * page with code 0. Places that pass the keyword and bound but not the city feed the suggestion
 * list.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for AMap's POI search (AMap's place servers): searches the place list by keyword in a
 * city and/or within a bound (nearest first when asked), one page at a time, and answers
 * onPoiSearched(result, 0) on the main thread.
 */
public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** Keyword, category and city (city code, adcode or name); "" means any. Pages count from 0. */
	public static class Query {
		private final String query;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		// the place list has no categories, so ctgr narrows nothing
		public Query(String query, String ctgr, String city) {
			this.query = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
			this.city = city == null ? "" : city.trim();
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	/** A circle of radius metres round center. */
	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean isDistanceSort;

		public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
			this.center = center;
			this.radius = radius;
			this.isDistanceSort = isDistanceSort;
		}
	}

	private final Query query;
	private SearchBound bound;
	private String language;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		Set<String> otherCities = new LinkedHashSet<String>();
		for (PoiItem p : Places.ALL) {
			if (!q.query.isEmpty() && !(p.getTitle().toLowerCase(Locale.ROOT).contains(q.query)
					|| p.getSnippet().toLowerCase(Locale.ROOT).contains(q.query))) {
				continue;
			}
			if (b != null && Places.distance(b.center, p.getLatLonPoint()) > b.radius) {
				continue;
			}
			if (q.city.isEmpty() || q.city.equals(p.getCityCode()) || q.city.equals(p.getAdCode())
					|| q.city.equalsIgnoreCase(Places.city(p))) {
				found.add(p);
			} else {
				otherCities.add(Places.city(p));
			}
		}
		if (b != null && b.isDistanceSort) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem x, PoiItem y) {
					return Double.compare(Places.distance(b.center, x.getLatLonPoint()),
							Places.distance(b.center, y.getLatLonPoint()));
				}
			});
		}
		// With 45 hits and a page size of 20, page 2 gives 40 to 45; a page past the end gives an
		// empty list.
		int from = Math.min(found.size(), q.pageNum * q.pageSize);
		int to = Math.min(found.size(), from + q.pageSize);
		final PoiResult result = new PoiResult(q, new ArrayList<PoiItem>(found.subList(from, to)),
				found.isEmpty() && !q.query.isEmpty() ? new ArrayList<String>(otherCities)
						: new ArrayList<String>());
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onPoiSearched(result, 0);
			}
		});
	}
}
