/*
 * Lets the user pick a place on a map and returns it to the caller with result code 200 and the
 * extras lng, lat, area and adrs. The camera starts at the caller's lat/lng and a marker stays
 * pinned to one spot on the screen. Each time the camera stops moving, a POI search within 3000
 * metres of the map centre refills the list under the map. Tapping a row returns that POI only
 * when the city code of the latest results matches the cityCode the caller passed in; otherwise a
 * toast refuses it. A search screen opened with request code 10 can also supply the result, and it
 * is passed straight back.
 */
package com.belrimex.vberhkuser.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;

import java.util.List;

public class MapPointActivity extends BaseActivity implements
		AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMap.InfoWindowAdapter,
		PoiSearch.OnPoiSearchListener {
	private MapView mapView;
	private AMap aMap;
	private String selectAdrs = "";
	private String area;
	private GeocodeSearch geocoderSearch;
	private Marker marker;
	private LatLng selectPositon;
	private ListView lv_mapsel_adrs;
	private List<String> listString;
	private PoiResult poiResult;
	private PoiResult areaPoiResult;
	private CommonAdapter<PoiItem> poiAdapter;
	private List<PoiItem> poiItems;
	private List<PoiItem> areaPoiItems;
	private PoiSearch.Query query;// nearby POI query for the list
	private PoiSearch.Query areaQuery;// second POI query used to resolve the area name
	private PoiSearch poiSearch;
	private PoiSearch areaPoiSearch;
	private TextView searchText;
	/**
	 * City code of the most recent results, taken from the first POI or from a reverse geocode.
	 * onItemClick compares it with cityCodeOld to decide whether a tapped row may be returned.
	 */
	private String cityCode="";
	private String cityCodeOld;// city code passed in by the caller
	/**
	 * Cleared the first time results arrive while the caller's city equals BaseConstants.citycode,
	 * so the camera is recentred on BaseConstants.lat/lng at most once.
	 */
	private boolean isfirst = true;
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_point);
		mapView = (MapView) findViewById(R.id.mapsel);
		// The MapView gets the saved state before setUpMap calls getMap. The lifecycle methods
		// below forward to it in the same way.
		mapView.onCreate(savedInstanceState);
		setView();
		setUpMap();
		// Must run after setView and setUpMap, because it uses both lv_mapsel_adrs and aMap.
		setLisener();
	}

	private void setLisener() {
		aMap.setOnCameraChangeListener(this);
		aMap.setInfoWindowAdapter(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		lv_mapsel_adrs.setOnItemClickListener(onitemclickListener);
		findViewById(R.id.ll_map_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(MapPointActivity.this,
								SearchActivity.class);
						// The search screen gets the caller's original city code and city name,
						// not the city code of the latest results.
						i.putExtra("cityCode", cityCodeOld);
						i.putExtra("city", getIntent().getStringExtra("city"));
						// Its answer comes back in onActivityResult under request code 10.
						startActivityForResult(i, 10);
					}
				});
	}

	private AdapterView.OnItemClickListener onitemclickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Rows can be returned only while the shown results lie in the city the caller asked
			// for. cityCode is refreshed by every POI or reverse-geocode result that is applied.
			if (cityCode.equals(cityCodeOld)) {
				Intent intent = new Intent();
				intent.putExtra("lng", poiItems.get(pos).getLatLonPoint()
						.getLongitude());
				intent.putExtra("lat", poiItems.get(pos).getLatLonPoint()
						.getLatitude());
				// On this path "area" holds the adcode. The areaQuery path puts the district name
				// there instead.
				intent.putExtra("area", poiItems.get(pos).getAdCode());
				intent.putExtra("adrs", poiItems.get(pos).getTitle());
				// onActivityResult also uses 200 when it passes on a pick from the search screen.
				setResult(200, intent);
				finish();
			} else {
				CustomToast.show(getResources().getString(
						R.string.sorryforarea));
			}
		}
	};

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.title_activity_map_point));
		lv_mapsel_adrs = (ListView) findViewById(R.id.lv_mapsel_adrs);
		// Read once here and never changed, so every city check compares against the caller's
		// value.
		cityCodeOld = getIntent().getStringExtra("cityCode");
	}

	private void setUpMap() {
		aMap = mapView.getMap();
		if (CommonUtils.getLanguage(this).equals("en"))
			aMap.setMapLanguage("en");
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setCompassEnabled(false);
		// Starts at the lat/lng extras and falls back to BaseConstants when they are absent. Zoom
		// 14 is applied after this move.
		moveCamera(getIntent().getDoubleExtra("lat", BaseConstants.lat),
				getIntent().getDoubleExtra("lng", BaseConstants.lng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		addCenterMarker();
		// The centre marker (zIndex 2) is drawn above the location marker (zIndex 1).
		addMyLocationMarker();
	}

	private void moveCamera(double latitude, double longitude) {
		selectPositon = new LatLng(latitude, longitude);
		CameraUpdate update = CameraUpdateFactory.changeLatLng(selectPositon);
		aMap.moveCamera(update);
	}

	private void addMyLocationMarker() {
		// This marker sits at the fixed BaseConstants coordinates, so it moves with the map,
		// unlike the screen-pinned centre marker.
		MarkerOptions myLocationOptions = new MarkerOptions()
				.title("")
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(this.getResources(),
								R.drawable.xuanze))).zIndex(1f)
				.position(new LatLng(BaseConstants.lat, BaseConstants.lng))
				.draggable(true);
		aMap.addMarker(myLocationOptions);
	}

	private void addCenterMarker() {
		MarkerOptions options = new MarkerOptions()
				.title("")
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(this.getResources(), R.drawable.point)))
				.draggable(true);
		marker = aMap.addMarker(options);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// width / 2 centres the marker horizontally: a 1080-pixel-wide display gives x = 540. The
		// y value is 180 dp converted to pixels.
		int width = wm.getDefaultDisplay().getWidth();
		// pin the center marker to a fixed screen position
		marker.setPositionByPixels(width / 2, ScreenUtils.dip2px(this, 180));
		marker.setZIndex(2);
	}

	protected void doSearchQuery(LatLonPoint lp) {
		// Empty keyword, category and city, so only the bound below limits the search. Page 0 with
		// size 20 asks for one page of at most 20 POIs. Each call replaces query, and
		// onPoiSearched compares a result's query with this field to send it to the list.
		query = new PoiSearch.Query("", "", "");
		query.setPageSize(20);
		query.setPageNum(0);
		// With a null point the query field is still replaced, but no search starts.
		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			if (CommonUtils.getLanguage(this).equals("en")) {
				poiSearch.setLanguage("en");
			}
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 3000, true));
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * Same bound as doSearchQuery but without the language setting. Its results take the areaQuery
	 * branch of onPoiSearched, which finishes the activity.
	 */
	protected void doAreaSearchQuery(LatLonPoint lp) {
		areaQuery = new PoiSearch.Query("", "", "");
		areaQuery.setPageSize(20);
		areaQuery.setPageNum(0);
		if (lp != null) {
			areaPoiSearch = new PoiSearch(this, areaQuery);
			areaPoiSearch.setOnPoiSearchListener(this);
			areaPoiSearch.setBound(new PoiSearch.SearchBound(lp, 3000, true));
			areaPoiSearch.searchPOIAsyn();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * The adapter is created once and later refreshed. poiItems must always be the list on screen,
	 * because onItemClick and the areaQuery branch index it by position.
	 */
	private void setList(List<PoiItem> list) {
		if (poiAdapter == null) {
			poiAdapter = new CommonAdapter<PoiItem>(this, list,
					R.layout.item_mapselect_list) {
				@Override
				public void convert(ViewHolder helper, PoiItem item) {
					helper.setText(R.id.tv_map_title, item.getTitle());
					helper.setText(R.id.tv_map_adrs, item.getSnippet());
				}
			};
			lv_mapsel_adrs.setAdapter(poiAdapter);
		} else {
			poiAdapter.onDateChange(list);
		}
		this.poiItems = list;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The root of R.layout.infowindow must be a TextView, because it is cast and filled with
		// the marker title. Both markers here have empty titles.
		View infoWindow = getLayoutInflater().inflate(R.layout.infowindow,
				null);
		((TextView) infoWindow).setText(marker.getTitle());
		return infoWindow;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Each time the camera settles, a new nearby search starts from the new centre, which is
		// how the list follows the map.
		llp = new LatLonPoint(position.target.latitude,
				position.target.longitude);
		doSearchQuery(llp);
	}
	LatLonPoint llp;
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
			int arg1) {
		// The same one-time recentre as in onPoiSearched; whichever result arrives first clears
		// isfirst.
		if (isfirst && BaseConstants.citycode.equals(cityCodeOld)) {
			isfirst = false;
			moveCamera(BaseConstants.lat, BaseConstants.lng);
		}
		// Unlike the POI path, this stores the district name in area and passes the POI list to
		// setList even when it is empty.
		cityCode=regeocodeResult.getRegeocodeAddress().getCityCode();
		area = regeocodeResult.getRegeocodeAddress().getDistrict();
		setList(regeocodeResult.getRegeocodeAddress().getPois());
	}
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode ==10) {
			// Only a 200 from the search screen closes this screen. Its Intent is forwarded
			// unchanged, so the search screen's extras become this screen's result.
			if (resultCode==200) {
				setResult(200, data);
				finish();
			}
		}
	}
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// Only rcode 0 is handled. Any other code shows nothing, and a null result or null query
		// shows the no_result toast.
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(query)) {
					poiResult = result;
					// This local list shadows the poiItems field; the field changes only through
					// setList.
					List<PoiItem> poiItems = poiResult.getPois();
					poiResult.getSearchSuggestionCitys();
					// An empty page leaves the previous list and cityCode in place.
					if (poiItems != null && poiItems.size() > 0) {
						if (isfirst && BaseConstants.citycode.equals(cityCodeOld)) {
							isfirst=false;
							moveCamera(BaseConstants.lat, BaseConstants.lng);
						}
						// The first POI's city stands for the whole page, so it alone decides
						// whether every row passes the check in onItemClick.
						cityCode=poiItems.get(0).getCityCode();
						setList(poiItems);
					}
				} else if (result.getQuery().equals(areaQuery)) {
					areaPoiResult = result;
					// The rows are read from the poiItems field at index, so setList must have
					// stored a list before this branch runs.
					areaPoiItems = areaPoiResult.getPois();

					if (areaPoiItems != null && areaPoiItems.size() > 0) {
						if (areaPoiItems.size() == poiItems.size()) {
							// both result lists line up: take the area of the same entry
							Intent intent = new Intent();
							intent.putExtra("lng", poiItems.get(index)
									.getLatLonPoint().getLongitude());
							intent.putExtra("lat", poiItems.get(index)
									.getLatLonPoint().getLatitude());
							intent.putExtra("area", areaPoiItems.get(index)
									.getAdName());
							intent.putExtra("adrs", poiItems.get(index)
									.getTitle());
							setResult(200, intent);
							finish();
						} else {
							// otherwise fall back to the area of the first entry
							Intent intent = new Intent();
							intent.putExtra("lng", poiItems.get(index)
									.getLatLonPoint().getLongitude());
							intent.putExtra("lat", poiItems.get(index)
									.getLatLonPoint().getLatitude());
							intent.putExtra("area", areaPoiItems.get(0).getAdName());
							intent.putExtra("adrs", poiItems.get(index)
									.getTitle());
							setResult(200, intent);
							finish();
						}
					}
				}
			} else {
				CustomToast.show(getResources().getString(R.string.no_result));
			}
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

}
