/*
 * Robolectric tests of the one-key ride form. One full flow goes from the main screen through map
 * picks, car models, a quote, a voucher taken from the bill list, a driver from the real chooser
 * and submit to Pay, and then checks the order stored by the stub backend. Other tests check the
 * order in which validation refuses missing or wrong input, and that GetDistanceTask copes with
 * empty or failed route searches. A new user is made before each test. Helpers click a field and
 * take the intent it started, run the real MapPointActivity to pick a place, answer the picker
 * with a hand-built result, or submit expecting a given toast.
 */
package com.belrimex.vberhkuser.app.order;

import static com.belrimex.AppDriver.text;
import static com.belrimex.AppDriver.next;
import static com.belrimex.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.belrimex.AppDriver;
import com.belrimex.base.BaseConstants;
import com.belrimex.vberhkuser.app.DriverChooseActivity;
import com.belrimex.vberhkuser.app.MainActivity;
import com.belrimex.vberhkuser.app.MapPointActivity;
import com.belrimex.vberhkuser.app.MyBillActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.pay.PayActivity;
import com.belrimex.vberhkuser.bean.DriverInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.belrimex.vberhkuser.task.GetDistanceTask;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderCOnekeyTest {

	@Before
	public void user() {
		// Gives LocalData a logged-in user whose ResID and Token are used below to grant the
		// voucher.
		AppDriver.newUser();
	}

	/** Job 9: map points, car models, quote, voucher, driver, submit → Pay; the server holds a type-3 order in state 2. */
	@Test
	public void oneKeyOrderIsQuotedAndSubmitted() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The city code is set asynchronously once the main screen starts; the form reads it when
		// it asks the map picker for a place.
		assertTrue(until(() -> "1852".equals(BaseConstants.citycode)));
		main.findViewById(R.id.tv_main_taxi).performClick();
		Activity form = next(main);
		AdapterView<?> cars = form.findViewById(R.id.gv_cartype);
		// The three car models load asynchronously; the driver field's hint names the first model,
		// the one whose ModelID "1" is sent later.
		assertTrue(until(() -> cars.getCount() == 3));
		assertTrue(((TextView) form.findViewById(R.id.tv_plane_choosedriver)).getHint().toString().contains("舒適轎車"));

		Intent toMap = click(form, R.id.tv_plane_start);
		assertEquals(MapPointActivity.class.getName(), toMap.getComponent().getClassName());
		assertEquals("1852", toMap.getStringExtra("cityCode"));
		assertEquals("Hong Kong", toMap.getStringExtra("city"));
		assertEquals(BaseConstants.lat, toMap.getDoubleExtra("lat", 0), 0);
		// Runs the real map activity with the intent the form sent, so the place data comes from
		// the picker itself.
		pickPlace(form, toMap, "IFC Mall");
		pickPlace(form, click(form, R.id.tv_plane_end), "Times Square");
		assertEquals("IFC Mall", text(form, R.id.tv_plane_start));
		assertEquals("Times Square", text(form, R.id.tv_plane_end));
		// With both places set the route and quote arrive asynchronously: HK$180 before any
		// voucher, and a distance ending in Km.
		assertTrue(until(() -> text(form, R.id.tv_plane_money).equals("HK$180")));
		assertTrue(until(() -> text(form, R.id.tv_plane_km).endsWith("Km")));
		assertEquals("無", text(form, R.id.tv_plane_bill));
		UserInfo u = LocalData.getInstance().getUserInfo();
		// Grants the voucher on the server so the bill list has exactly one entry; using it takes
		// 30 off the 180 quote, giving 150.
		AppDriver.call("GetVoucherByCode", "ResID", u.getResID(), "Token", u.getToken(), "Code", "SPRING30");
		Intent toBill = click(form, R.id.ll_bill);
		Activity bill = Robolectric.buildActivity(MyBillActivity.class, toBill).setup().get();
		AdapterView<?> bills = bill.findViewById(R.id.lv_bill);
		assertTrue(until(() -> bills.getCount() == 1));
		bills.performItemClick(bills.getAdapter().getView(0, null, bills), 0, 0);
		// Separately built activities are not linked, so the bill screen's result is handed back
		// to the form with code 200.
		shadowOf(form).receiveResult(toBill, 200, shadowOf(bill).getResultIntent());
		assertTrue(until(() -> text(form, R.id.tv_plane_money).equals("HK$150")));

		Intent toDriver = click(form, R.id.tv_plane_choosedriver);
		assertEquals(DriverChooseActivity.class.getName(), toDriver.getComponent().getClassName());
		assertEquals("3", toDriver.getStringExtra("OrderType"));
		assertEquals("1", toDriver.getStringExtra("ModelID"));
		// The one-key form sends an empty cityId, while the day-hire form sends "1".
		assertEquals("", toDriver.getStringExtra("cityId"));
		assertTrue(toDriver.getStringExtra("TotalTime").matches("\\d+"));
		Activity chooser = Robolectric.buildActivity(DriverChooseActivity.class, toDriver).setup().get();
		AdapterView<?> drivers = chooser.findViewById(R.id.lv_drivers);
		assertTrue(until(() -> drivers.getCount() > 0));
		// The driver at position 3 is read before the click so its name can be compared with what
		// the form shows.
		DriverInfo driver = (DriverInfo) drivers.getItemAtPosition(3);
		drivers.performItemClick(null, 3, 3);
		assertTrue(until(chooser::isFinishing));
		// The chooser's own result code and intent are passed back, so the form handles exactly
		// what the chooser set.
		shadowOf(form).receiveResult(toDriver, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(driver.getTrueName(), text(form, R.id.tv_plane_choosedriver));
		// the list holds the drivers of every city: one of Shenzhen is taken too
		shadowOf(form).receiveResult(toDriver, 200, new Intent().putExtra("driverName", "Lee").putExtra("driverId", "401"));

		((EditText) form.findViewById(R.id.et_plane_people)).setText("2");
		form.findViewById(R.id.btn_plane_submit).performClick();
		assertTrue(until(() -> shadowOf(form).peekNextStartedActivity() != null));
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// Pay gets type 3, the amount after the voucher (150) and the voucher's value (30).
		assertEquals(3, pay.getIntExtra("orderType", 0));
		assertEquals("150", pay.getStringExtra("money"));
		assertEquals("30", pay.getStringExtra("bill"));
		BackendServer.Order order = AppDriver.server.orders.get(pay.getStringExtra("orderId"));
		assertEquals("3", order.get("OrderType"));
		assertEquals("2", order.get("State"));
		assertEquals("IFC Mall", order.get("StartAddr"));
		// EndArea is the area code the map picker returned for the end place.
		assertEquals("810002", order.get("EndArea"));
		assertEquals("2", order.get("TakeNum"));
		assertEquals("1", order.model);
		assertEquals("150", order.get("RealityPay"));
		// The second driver answer replaced the first choice, so the stored hoped-for driver is
		// "401".
		assertEquals("401", order.hopeDriver);
	}

	/** One-key form: each missing or wrong input is refused in turn, and no quote means no order. */
	@Test
	public void formRefusesMissingInput() {
		// Built directly rather than from the main screen, so no city code is awaited before the
		// checks.
		Activity form = Robolectric.buildActivity(OrderCOnekeyActivity.class).setup().get();
		AdapterView<?> cars = form.findViewById(R.id.gv_cartype);
		assertTrue(until(() -> cars.getCount() == 3));
		// Before a start place exists, asking for a driver and submitting each give their own
		// toast.
		form.findViewById(R.id.tv_plane_choosedriver).performClick();
		assertEquals("請先選擇出發地", ShadowToast.getTextOfLatestToast());
		submit(form, "請選擇出發地");
		// a place of Shenzhen, where the luxury model (the third) is not offered
		cars.performItemClick(null, 2, 2);
		placeFrom(form, R.id.tv_plane_start, 22.5316, 114.1175, "440303", "Luohu Port");
		form.findViewById(R.id.tv_plane_choosedriver).performClick();
		assertEquals("請先選擇目的地", ShadowToast.getTextOfLatestToast());
		submit(form, "請選擇目的地");
		placeFrom(form, R.id.tv_plane_end, 22.5431, 114.0579, "440304", "Shenzhen Civic Center");
		// Once both places are set, the form checks the selected model against the city and toasts
		// asynchronously.
		assertTrue(until(() -> "此城市沒有此車型".equals(ShadowToast.getTextOfLatestToast())));
		EditText name = form.findViewById(R.id.et_plane_linkname), phone = form.findViewById(R.id.et_plane_phone);
		// A name of one space is refused like an empty one.
		name.setText(" ");
		submit(form, "請輸入聯絡人");
		name.setText("Chan");
		phone.setText("");
		submit(form, "請輸入聯絡電話");
		// Seven digits are refused as a wrong number; eight digits pass.
		phone.setText("1234567");
		submit(form, "電話號碼不正確");
		phone.setText("91234567");
		// An empty passenger count and "0" both get the same refusal.
		submit(form, "請輸入乘客人數");
		((EditText) form.findViewById(R.id.et_plane_people)).setText("0");
		submit(form, "請輸入乘客人數");
		((EditText) form.findViewById(R.id.et_plane_people)).setText("2");
		// All input is valid but the model has no price in this city, so submit is refused and no
		// screen is started.
		submit(form, "未能取得價格");
		assertNull(shadowOf(form).peekNextStartedActivity());
	}

	/** Rule: a drive search that found no route, or failed, leaves the distance unset and does not crash. */
	@Test
	public void distanceWithoutRoute() throws Exception {
		Activity form = Robolectric.buildActivity(OrderCOnekeyActivity.class).setup().get();
		// The DriveRouteResult constructor taking a DrivePath is not public, so it is reached by
		// reflection to build results by hand.
		Constructor<DriveRouteResult> result = DriveRouteResult.class.getDeclaredConstructor(DrivePath.class);
		result.setAccessible(true);
		DriveRouteResult none = result.newInstance((DrivePath) null);
		// Clearing the paths makes a result with no route at all.
		none.getPaths().clear();
		GetDistanceTask task = new GetDistanceTask(form, null, null, null, null);
		// Code 0 with no path, then a non-zero code, are both delivered; neither may throw or set
		// a distance.
		task.onDriveRouteSearched(none, 0);
		task.onDriveRouteSearched(result.newInstance((DrivePath) null), 1802);
		assertNull(task.getDistance());
		assertEquals("", text(form, R.id.tv_plane_km));
	}

	/**
	 * Toasts are reset first, so a refusal left over from an earlier submit can't satisfy the
	 * check; the form must also stay open.
	 */
	private static void submit(Activity form, String refusal) {
		ShadowToast.reset();
		form.findViewById(R.id.btn_plane_submit).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/** Clicks a field of the form and returns the screen it asked for. */
	private static Intent click(Activity form, int id) {
		form.findViewById(id).performClick();
		return shadowOf(form).getNextStartedActivity();
	}

	/** Opens the map picker as asked, picks the nearby place with that title and hands its answer back. */
	private static void pickPlace(Activity form, Intent toMap, String title) {
		// Every list entry whose title matches is clicked; the check that the map is finishing
		// fails if no entry had that title.
		Activity map = Robolectric.buildActivity(MapPointActivity.class, toMap).setup().get();
		AdapterView<?> list = map.findViewById(R.id.lv_mapsel_adrs);
		assertTrue(until(() -> list.getCount() > 0));
		for (int i = 0; i < list.getCount(); i++) {
			if (((PoiItem) list.getItemAtPosition(i)).getTitle().equals(title)) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(map.isFinishing());
		shadowOf(form).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	/** Answers the map picker opened from the field with a place as MapPointActivity returns it. */
	private static void placeFrom(Activity form, int field, double lat, double lng, String area, String adrs) {
		// Skips the real map screen: the form receives code 200 with the extras MapPointActivity
		// returns.
		Intent toMap = click(form, field);
		Intent place = new Intent().putExtra("lat", lat).putExtra("lng", lng).putExtra("area", area).putExtra("adrs", adrs);
		shadowOf(form).receiveResult(toMap, 200, place);
	}

}
