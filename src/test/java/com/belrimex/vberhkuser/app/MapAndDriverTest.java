/*
 * Checks the map picker, place search and driver chooser against AppDriver's stub server. Pans the
 * map camera, fires list clicks, pull-to-refresh and scrolling directly, and reads back the result
 * code and extras each screen returns. Each test first registers a new user, and results that load
 * asynchronously are awaited with until.
 */
package com.belrimex.vberhkuser.app;

import static com.belrimex.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.belrimex.AppDriver;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.vberhkuser.bean.DriverInfo;
import com.belrimex.vberhkuser.bean.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class MapAndDriverTest {
	/**
	 * A new user for each test; its ResID and token sign the direct server calls.
	 */
	private UserInfo user;

	@Before
	public void user() {
		user = AppDriver.newUser();
	}

	/** Job 10: camera moves list nearby places; a place of another city is refused, a pick returns 200; no caller city still lists. */
	@Test
	public void mapPointListsNearbyPlacesAndReturnsPick() {
		Activity map = openMap();
		ListView list = map.findViewById(R.id.lv_mapsel_adrs);
		// Waits for the places near the start point before the first pan.
		assertTrue(until(() -> list.getCount() > 0));
		// Panning to Central must list Central Station and then IFC Mall first.
		pan(map, 22.2819, 114.1582);
		assertTrue(until(() -> title(list, 0).equals("Central Station") && title(list, 1).equals("IFC Mall")));
		// These coordinates list Luohu Port; picking it is refused with a toast because it is in a
		// different city, and the map stays open.
		pan(map, 22.5316, 114.1175);
		assertTrue(until(() -> title(list, 0).equals("Luohu Port")));
		list.performItemClick(null, 0, 0);
		assertEquals("抱歉，此地區暫不提供服務", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		pan(map, 22.283, 114.1735);
		assertTrue(until(() -> title(list, 0).equals("Hong Kong Convention and Exhibition Centre")));
		// A pick in Hong Kong finishes the picker with code 200 and the place's lat, lng, area
		// code and title as extras.
		list.performItemClick(null, 0, 0);
		assertTrue(map.isFinishing());
		assertEquals(200, shadowOf(map).getResultCode());
		Intent place = shadowOf(map).getResultIntent();
		assertEquals(22.283, place.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(114.1735, place.getDoubleExtra("lng", 0), 1e-9);
		assertEquals("810002", place.getStringExtra("area"));
		assertEquals("Hong Kong Convention and Exhibition Centre", place.getStringExtra("adrs"));

		// Started without city or cityCode extras, the picker still lists nearby places.
		Activity noCity = Robolectric.buildActivity(MapPointActivity.class, new Intent(map, MapPointActivity.class)
				.putExtra("lat", 22.2819).putExtra("lng", 114.1582)).setup().get();
		ListView near = noCity.findViewById(R.id.lv_mapsel_adrs);
		assertTrue(until(() -> near.getCount() > 0));
	}

	/** Job 10: → SearchActivity (result 10); an empty keyword is refused, a keyword lists the city's places, the pick is forwarded. */
	@Test
	public void searchListsPlacesOfTheCityAndMapForwardsPick() {
		Activity map = openMap();
		map.findViewById(R.id.ll_map_search).performClick();
		ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
		Intent toSearch = started.intent;
		assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());
		// Search starts for a result with request code 10 and receives the caller's city code.
		assertEquals(10, started.requestCode);
		assertEquals("1852", toSearch.getStringExtra("cityCode"));
		Activity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
		assertEquals("Hong Kong", ((TextView) search.findViewById(R.id.tv_search_city)).getText().toString());
		search.findViewById(R.id.tv_search_go).performClick();
		assertEquals("請輸入關鍵字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.et_search)).setText(" Station ");
		search.findViewById(R.id.tv_search_go).performClick();
		ListView list = search.findViewById(R.id.lv_search);
		assertTrue(until(() -> list.getCount() > 0));
		int mongKok = -1;
		for (int i = 0; i < list.getCount(); i++) {
			PoiItem p = (PoiItem) list.getItemAtPosition(i);
			assertEquals("1852", p.getCityCode());
			assertTrue(p.getTitle().toLowerCase().contains("station"));
			// Keeps the index of Mong Kok Station so that row can be picked; it stays -1 if that
			// title is missing.
			mongKok = p.getTitle().equals("Mong Kok Station") ? i : mongKok;
		}
		assertEquals(11, list.getCount());
		list.performItemClick(null, mongKok, mongKok);
		assertTrue(search.isFinishing());
		Intent place = shadowOf(search).getResultIntent();
		assertEquals("810005", place.getStringExtra("area"));
		// Passes the search result to the map, which must finish with 200 and pass on the same
		// Intent object.
		shadowOf(map).receiveResult(toSearch, shadowOf(search).getResultCode(), place);
		assertTrue(map.isFinishing());
		assertEquals(200, shadowOf(map).getResultCode());
		assertSame(place, shadowOf(map).getResultIntent());
	}

	/** Job 11: free drivers paged by scrolling and reloaded by a pull; a busy driver is refused with the server's message, a free one returns 200. */
	@Test
	public void driverChoiceIsPagedAndReturnsPick() throws Exception {
		// Counts the free drivers before the chooser opens; at least ten are needed so the first
		// page is full.
		int free = freeDrivers();
		assertTrue(free >= 10);
		Intent toDriver = new Intent(RuntimeEnvironment.getApplication(), DriverChooseActivity.class)
				.putExtra("OrderType", "3").putExtra("ModelID", "1").putExtra("cityId", "").putExtra("StartTime", "")
				.putExtra("EndTime", "").putExtra("TotalTime", "600");
		Activity chooser = Robolectric.buildActivity(DriverChooseActivity.class, toDriver).setup().get();
		ListView list = chooser.findViewById(R.id.lv_drivers);
		assertTrue(until(() -> list.getCount() == 10));
		// Reads SwipeRefreshLayout's private listener by reflection to fire a pull-to-refresh
		// without a touch gesture.
		Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
		pull.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) pull.get(chooser.findViewById(R.id.srl_drivers))).onRefresh();
		assertEquals(0, list.getCount());// no row of the emptied list is left to tap
		assertTrue(until(() -> list.getCount() == 10));
		DriverInfo first = (DriverInfo) list.getItemAtPosition(0);
		// Booking the first driver for this time makes the server refuse that driver, so the tap
		// gives the server's message in a dialog and the chooser stays open.
		AppDriver.call("UserOrderNew", "ResID", user.getResID(), "Token", user.getToken(), "OrderType", "3", "StartArea",
				"810001", "EndArea", "810002", "ModelID", "1", "TakeNum", "1", "TotalTime", "600", "HopeDriverID", first.getID());
		list.performItemClick(null, 0, 0);
		assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof BAlertDialog));
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_message);
		assertEquals("該司機在此時段沒空，請選擇其他司機", msg.getText().toString());
		assertFalse(chooser.isFinishing());

		// Selects the tenth row and runs the main looper so the list is laid out, then reports
		// scrolling stopped, which loads the next page until all free drivers are listed.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(until(() -> list.getCount() == free));
		// After the last page the scroll listener is removed, so no more pages are requested.
		assertNull(shadowOf(list).getOnScrollListener());
		DriverInfo last = (DriverInfo) list.getItemAtPosition(free - 1);
		list.performItemClick(null, free - 1, free - 1);
		assertTrue(until(chooser::isFinishing));
		assertEquals(200, shadowOf(chooser).getResultCode());
		assertEquals(last.getTrueName(), shadowOf(chooser).getResultIntent().getStringExtra("driverName"));
		assertEquals(last.getID(), shadowOf(chooser).getResultIntent().getStringExtra("driverId"));
	}

	/** The number of model-1 drivers the server now lists as free (others' accepted orders take some). */
	private int freeDrivers() {
		return ((List<?>) AppDriver.call("GetFreeDriverList", "ResID", user.getResID(), "Token", user.getToken(),
				"PageIndex", "1", "PageSize", "100", "CityID", "", "ModelID", "1").getData()).size();
	}

	/** The map picker as the one-key form opens it for a rider located in Central, Hong Kong. */
	private static Activity openMap() {
		Intent toMap = new Intent(RuntimeEnvironment.getApplication(), MapPointActivity.class).putExtra("lat", 22.2819)
				.putExtra("lng", 114.1582).putExtra("city", "Hong Kong").putExtra("cityCode", "1852");
		return Robolectric.buildActivity(MapPointActivity.class, toMap).setup().get();
	}

	/**
	 * Moves the camera straight to the point; the picker lists the places around each new camera
	 * position.
	 */
	private static void pan(Activity map, double lat, double lng) {
		((MapView) map.findViewById(R.id.mapsel)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
	}

	private static String title(AdapterView<?> list, int i) {
		return ((PoiItem) list.getItemAtPosition(i)).getTitle();
	}
}
