package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap's PoiResult: one page of places for the query it answers. */
public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final List<String> suggestionCitys;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, List<String> suggestionCitys) {
		this.query = query;
		this.pois = pois;
		this.suggestionCitys = suggestionCitys;
	}

	/** The very Query object the search was made with. */
	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	/** Names of other cities with places matching the keyword, when the city itself has none. */
	public List<String> getSearchSuggestionCitys() {
		return suggestionCitys;
	}
}
