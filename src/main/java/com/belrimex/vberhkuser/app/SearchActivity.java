/*
 * Searches places by keyword with the AMap PoiSearch service and hands the picked one back to the
 * caller. setView reads "cityCode" and "city" from the intent and wires the search button;
 * doSearchQuery starts an asynchronous query and shows the loading dialog; onPoiSearched closes
 * that dialog and, for the latest query only, fills the list through setList. The query field, the
 * poiItems list and cityCode are shared by these callbacks, and onItemClick relies on poiItems
 * matching the rows the adapter shows.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belrimex.base.BaseActivity;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索
 * Keyword search of places in the caller's city ("cityCode", "city"). Picking a place of that city
 * returns lng, lat, area (adcode) and adrs with result code 200, as a pick in MapPointActivity does.
 */
public class SearchActivity extends BaseActivity implements
		PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {
	private EditText et_search;
	private ListView lv_search;
	private CommonAdapter<PoiItem> poiAdapter;
	/**
	 * Kept equal to the list the adapter shows, so a row position in onItemClick picks the same
	 * place.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	/**
	 * The latest query; onPoiSearched compares each answer's query with it and drops answers to
	 * earlier searches.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	/**
	 * Used both to limit the search and to accept a pick; if the extra is missing, every pick is
	 * refused because equals(null) is false.
	 */
	private String cityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setView();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.lb_search));
		cityCode = getIntent().getStringExtra("cityCode");
		((TextView) findViewById(R.id.tv_search_city)).setText(getIntent()
				.getStringExtra("city"));
		et_search = (EditText) findViewById(R.id.et_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setOnItemClickListener(this);
		findViewById(R.id.tv_search_go).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trimmed, so a keyword of only spaces counts as empty and starts no
						// search.
						String keyword = et_search.getText().toString().trim();
						if (keyword.length() == 0) {
							CustomToast.show(getResources().getString(
									R.string.search_place_nokey));
						} else {
							doSearchQuery(keyword);
						}
					}
				});
	}

	/**
	 * First page of 20 places for the keyword in the caller's city.
	 */
	private void doSearchQuery(String keyword) {
		// Each search builds a new Query and PoiSearch; keeping the Query in the field is what
		// lets onPoiSearched recognise its own answer.
		query = new PoiSearch.Query(keyword, "", cityCode);
		query.setPageSize(20);
		query.setPageNum(0);
		poiSearch = new PoiSearch(this, query);
		// English results only when the app language is "en"; otherwise the search keeps its
		// default language.
		if (CommonUtils.getLanguage(this).equals("en")) {
			poiSearch.setLanguage("en");
		}
		poiSearch.setOnPoiSearchListener(this);
		// The loading dialog is shown before the asynchronous call and closed in onPoiSearched.
		getlDialog().show();
		poiSearch.searchPOIAsyn();
	}

	private void setList(List<PoiItem> list) {
		// The adapter is built on the first answer; later answers swap its data through
		// onDateChange.
		if (poiAdapter == null) {
			poiAdapter = new CommonAdapter<PoiItem>(this, list,
					R.layout.item_mapselect_list) {
				@Override
				public void convert(ViewHolder helper, PoiItem item) {
					helper.setText(R.id.tv_map_title, item.getTitle());
					helper.setText(R.id.tv_map_adrs, item.getSnippet());
				}
			};
			lv_search.setAdapter(poiAdapter);
		} else {
			poiAdapter.onDateChange(list);
		}
		this.poiItems = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		PoiItem item = poiItems.get(pos);
		// Only a place of the caller's city is accepted, as in MapPointActivity.
		if (item.getCityCode().equals(cityCode)) {
			Intent intent = new Intent();
			// Longitude and latitude are put as doubles taken from the place's LatLonPoint.
			intent.putExtra("lng", item.getLatLonPoint().getLongitude());
			intent.putExtra("lat", item.getLatLonPoint().getLatitude());
			intent.putExtra("area", item.getAdCode());
			intent.putExtra("adrs", item.getTitle());
			setResult(200, intent);
			finish();
		} else {
			CustomToast.show(getResources().getString(R.string.sorryforarea));
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// An answer that arrives after the screen started closing touches no views.
		if (isFinishing())
			return;
		// Closed for every answer, failed or stale, before the checks below.
		getlDialog().dismiss();
		// Only code 0 is handled, and only the answer to the latest query.
		if (rcode == 0 && result != null && query.equals(result.getQuery())) {
			List<PoiItem> list = result.getPois();
			// A null or empty answer becomes an empty list, so the previous results are cleared as
			// the toast shows.
			if (list == null || list.size() == 0) {
				list = new ArrayList<PoiItem>();
				CustomToast.show(getResources().getString(R.string.no_result));
			}
			setList(list);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}
}
