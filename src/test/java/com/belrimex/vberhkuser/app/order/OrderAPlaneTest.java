/*
 * Robolectric tests that fill in the airport order form against the stub backend and check the
 * screens it starts, its quotes, what the server stores, and the messages for missing fields.
 * open() logs in a new user and fetches the system parameters and city list over NetUtils, as the
 * main screen does. It then starts the form with that list and waits for the car grid. Map points,
 * airports, bills, drivers and contacts come back through receiveResult with the intents that
 * screen would return. now() changes the JVM's default time zone so picker times can be forced,
 * and zone() puts it back after each test.
 */
package com.belrimex.vberhkuser.app.order;

import static com.belrimex.AppDriver.text;
import static com.belrimex.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belrimex.AppDriver;
import com.belrimex.ui.PickerView;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.app.ChooseAirPortActivity;
import com.belrimex.vberhkuser.app.DriverChooseActivity;
import com.belrimex.vberhkuser.app.MapPointActivity;
import com.belrimex.vberhkuser.app.MyBillActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.pay.PayActivity;
import com.belrimex.vberhkuser.bean.CityInfo;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.SystemParamInfo;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.reflect.TypeToken;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderAPlaneTest {
	/**
	 * Captured when the class loads, before any test has moved the default zone, so zone() always
	 * restores the real one.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void zone() {
		TimeZone.setDefault(ZONE);
	}

	/** Job 7: city, pick-up/drop-off, airport, map point, time, car, distance, quote, contact, voucher, remark, driver, submit → Pay. */
	@Test
	public void airportOrder() {
		OrderAPlaneActivity a = open(OrderAPlaneActivity.class);
		assertEquals("Hong Kong", text(a, R.id.tv_plane_city));
		a.findViewById(R.id.tv_plane_end).performClick();
		// point() builds the extras the form reads from a map pick; 200 is the result code these
		// picks use throughout.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 200, point(114.1722, 22.2975, "810001", "Tsim Sha Tsui"));
		pickTime(a, R.id.tv_plane_time, 2, 9, 3);
		a.findViewById(R.id.tv_plane_start).performClick();
		// peek leaves the intent queued so AppDriver.next(a) can still start the chooser, while
		// sent is kept to deliver the chooser's result back to the form.
		Intent sent = shadowOf(a).peekNextStartedActivity();
		assertEquals(2, ((ArrayList<?>) sent.getSerializableExtra("airport")).size());
		Activity chooser = AppDriver.next(a);
		assertTrue(chooser instanceof ChooseAirPortActivity);
		click((AdapterView<?>) chooser.findViewById(R.id.lv_airports), 1);
		shadowOf(a).receiveResult(sent, 200, shadowOf(chooser).getResultIntent());
		assertEquals("香港國際機場二號客運大樓", text(a, R.id.tv_plane_start));
		// The quote and distance arrive asynchronously; the pattern accepts HK$ followed by a
		// positive whole number with no leading zero.
		assertTrue(until(() -> text(a, R.id.tv_plane_money).matches("HK\\$[1-9]\\d*") && text(a, R.id.tv_plane_km).endsWith("Km")));

		a.findViewById(R.id.tv_plane_city).performClick();
		// Runs the posted work so the city dialog is showing before ShadowDialog.getLatestDialog()
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		click((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gv_city), 1);
		AdapterView<?> cars = a.findViewById(R.id.gv_cartype);
		assertTrue(until(() -> cars.getCount() == 2));
		assertEquals("Shenzhen", text(a, R.id.tv_plane_city));
		assertEquals("Shenzhen Bao'an International Airport", text(a, R.id.tv_plane_start));
		click(cars, 1);
		a.findViewById(R.id.rb_song).performClick();
		// Switching direction moves the airport from the start field to the end field and clears
		// the start.
		assertEquals("", text(a, R.id.tv_plane_start));
		assertEquals("Shenzhen Bao'an International Airport", text(a, R.id.tv_plane_end));

		a.findViewById(R.id.tv_plane_start).performClick();
		sent = shadowOf(a).getNextStartedActivity();
		assertEquals(MapPointActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("0755", sent.getStringExtra("cityCode"));
		// With the start cleared, the map picker opens on the city itself: Shenzhen's city code
		// and latitude.
		assertEquals(22.5431, sent.getDoubleExtra("lat", 0), 1e-9);
		shadowOf(a).receiveResult(sent, 200, point(113.9305, 22.5333, "440305", "南山科技園"));
		assertEquals("南山科技園", text(a, R.id.tv_plane_start));
		assertTrue(until(() -> text(a, R.id.tv_plane_km).matches("\\d+\\.\\d\\dKm")));

		// On a later day the wheels start at hour 0, so hour index 9 and minute index 3 of the
		// ten-minute slots read 9:30, two days after the earliest day.
		assertEquals(expected(2, "9:30"), pickTime(a, R.id.tv_plane_time, 2, 9, 3));
		assertTrue(until(() -> text(a, R.id.tv_plane_money).equals("HK$304")));
		click(cars, 1);
		assertTrue(until(() -> text(a, R.id.tv_plane_money).equals("HK$400")));

		a.findViewById(R.id.tv_chooselxr).performClick();
		sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, sent.getAction());
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		// The provider must be registered before the result is delivered, because the form reads
		// contact 7's name and number as it handles that result.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("陳大文", text(a, R.id.et_plane_linkname));
		assertEquals("98765432", text(a, R.id.et_plane_phone));

		UserInfo u = LocalData.getInstance().getUserInfo();
		// Claims the voucher directly on the server so the bill screen lists exactly one usable
		// voucher.
		AppDriver.call("GetVoucherByCode", "ResID", u.getResID(), "Token", u.getToken(), "Code", "SPRING30");
		a.findViewById(R.id.ll_bill).performClick();
		sent = shadowOf(a).peekNextStartedActivity();
		assertEquals(1, sent.getIntExtra("type", 0));
		Activity bill = AppDriver.next(a);
		assertTrue(bill instanceof MyBillActivity);
		AdapterView<?> bills = bill.findViewById(R.id.lv_bill);
		assertTrue(until(() -> bills.getCount() == 1));
		click(bills, 0);
		shadowOf(a).receiveResult(sent, 200, shadowOf(bill).getResultIntent());
		// The HK$30 voucher is taken off the HK$400 quote: 400 − 30 = 370.
		assertTrue(until(() -> text(a, R.id.tv_plane_money).equals("HK$370")));
		assertEquals("HK$30", text(a, R.id.tv_plane_bill));

		a.findViewById(R.id.tv_plane_remark).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog remark = ShadowDialog.getLatestDialog();
		((TextView) remark.findViewById(R.id.et_remark)).setText("兩件行李");
		remark.findViewById(R.id.tv_remark_ok).performClick();
		assertEquals("兩件行李", text(a, R.id.tv_plane_remark));

		a.findViewById(R.id.tv_plane_choosedriver).performClick();
		sent = shadowOf(a).getNextStartedActivity();
		assertEquals(DriverChooseActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("2", sent.getStringExtra("ModelID"));
		assertEquals("2", sent.getStringExtra("cityId"));
		assertEquals("1", sent.getStringExtra("OrderType"));
		// The driver screen gets the picked time with seconds appended.
		assertEquals(expected(2, "9:30") + ":00", sent.getStringExtra("StartTime"));
		assertTrue(Integer.parseInt(sent.getStringExtra("TotalTime")) > 0);
		shadowOf(a).receiveResult(sent, 200, new Intent().putExtra("driverName", "錢志遠").putExtra("driverId", "501"));
		assertEquals("錢志遠", text(a, R.id.tv_plane_choosedriver));

		((TextView) a.findViewById(R.id.et_plane_no)).setText("CX123");
		((TextView) a.findViewById(R.id.et_plane_people)).setText("3");
		a.findViewById(R.id.btn_plane_submit).performClick();
		// Submitting posts the order asynchronously; Pay is started only after the server answers.
		assertTrue(until(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("orderType", -1));
		assertEquals("370", pay.getStringExtra("money"));
		assertEquals("400", pay.getStringExtra("total"));
		assertEquals("30", pay.getStringExtra("bill"));
		BackendServer.Order o = AppDriver.server.orders.get(pay.getStringExtra("orderId"));
		assertEquals(u.getResID(), o.user);
		assertEquals("2", o.get("State"));
		assertEquals("南山科技園", o.get("StartAddr"));
		assertEquals("Shenzhen Bao'an International Airport", o.get("EndAddr"));
		assertEquals("CX123", o.get("FlightNo"));
		assertEquals("陳大文", o.get("UserName"));
		assertEquals("兩件行李", o.get("Remark"));
		assertEquals("501", o.hopeDriver);
		// The server marks the chosen voucher as used by the new order.
		assertEquals(o.get("OrderID"), AppDriver.server.vouchers.get(o.vouId).usedBy);
	}

	/** Rule: after a change of city, a car type tapped is the one the new city's grid shows. */
	@Test
	public void carTypeAfterCityChange() {
		// With the list reversed, Shenzhen is first, so its two car types fill the grid before the
		// switch to Hong Kong.
		OrderAPlaneActivity a = open(OrderAPlaneActivity.class, true);
		hongKongThirdCarType(a, R.id.tv_plane_city);
		// The people hint now carries the count "3" of the Hong Kong car type that was tapped.
		assertEquals(String.format(a.getString(R.string.peoplenum), "3"), ((TextView) a.findViewById(R.id.et_plane_people)).getHint().toString());
		a.findViewById(R.id.tv_plane_start).performClick();
		// In the reversed list Hong Kong is at index 1; "air" is the extra the airport chooser
		// returns.
		CityInfo hk = ((ArrayList<CityInfo>) a.getIntent().getSerializableExtra("cityList")).get(1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 200, new Intent().putExtra("air", hk.getAirList().get(0)));
		a.findViewById(R.id.tv_plane_end).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 200, point(114.1722, 22.2975, "810001", "Tsim Sha Tsui"));
		pickTime(a, R.id.tv_plane_time, 2, 9, 3);
		a.findViewById(R.id.tv_plane_choosedriver).performClick();
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("ModelID"));
	}

	/** Rule: the airport form refuses a missing start, end, time, contact name or phone, flight, people number, and no quote. */
	@Test
	public void refusesMissingInput() {
		OrderAPlaneActivity a = open(OrderAPlaneActivity.class);
		submit(a, R.string.choose_start);
		a.findViewById(R.id.tv_plane_start).performClick();
		// Unreversed, Hong Kong is at index 0, the form's starting city.
		CityInfo hk = ((ArrayList<CityInfo>) a.getIntent().getSerializableExtra("cityList")).get(0);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 200, new Intent().putExtra("air", hk.getAirList().get(0)));
		submit(a, R.string.choose_end);
		a.findViewById(R.id.tv_plane_end).performClick();
		// A point in open sea with an unknown area code, so no quote can be made and the last
		// check ends on pricewrong.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 200, point(114.3, 22.1, "999999", "Open sea"));
		submit(a, R.string.choosetime);
		pickTime(a, R.id.tv_plane_time, 1, 10, 0);
		// Picking a time starts a quote request; the loading dialog must close before the next
		// submit is checked.
		assertTrue(until(() -> !a.getlDialog().isShowing()));
		submit(a, R.string.input_linkname);
		((TextView) a.findViewById(R.id.et_plane_linkname)).setText("陳大文");
		((TextView) a.findViewById(R.id.et_plane_phone)).setText("");
		submit(a, R.string.phonelink);
		((TextView) a.findViewById(R.id.et_plane_phone)).setText("1234");
		// A number too short to be a phone number is refused with a different message than an
		// empty one.
		submit(a, R.string.phonewrong);
		((TextView) a.findViewById(R.id.et_plane_phone)).setText("98765432");
		submit(a, R.string.input_planeno);
		((TextView) a.findViewById(R.id.et_plane_no)).setText("CX1");
		submit(a, R.string.input_peoplenum);
		((TextView) a.findViewById(R.id.et_plane_people)).setText("0");
		// Zero passengers is refused with the same message as an empty field.
		submit(a, R.string.input_peoplenum);
		((TextView) a.findViewById(R.id.et_plane_people)).setText("2");
		submit(a, R.string.pricewrong);
		// No refused submit may have created an order for this user.
		assertTrue(mine().isEmpty());
	}

	/** Rule: TimePickerPlane's first entry, when the earliest time is past midnight, gives that day, not today. */
	@Test
	public void pickerFirstEntryPastMidnight() {
		// At 23:35 the earliest slot is 00:45, already the next day, which expected(0, null) also
		// yields.
		lateEvening();
		OrderAPlaneActivity a = open(OrderAPlaneActivity.class);
		assertEquals(expected(0, null), pickTime(a, R.id.tv_plane_time, 0, 0, 0));
	}

	/** Rule: a minute picked on a later day does not stay when the first day's earliest hour comes back. */
	@Test
	public void pickerFirstDayLiftsEarlyMinute() {
		// At 10:35 the earliest moment is 11:45, shown as 11:40; the minute 00 picked on day 1
		// must be lifted back to 40 when day 0 returns.
		now(10, 35);
		OrderAPlaneActivity a = open(OrderAPlaneActivity.class);
		pickTime(a, R.id.tv_plane_time, 1, 0, 0);
		assertEquals(expected(0, null), pickTime(a, R.id.tv_plane_time, 0, 0, 0));
	}

	// ---------------------------------------------------------------- shared with OrderBDayHireTest

	/** A logged-in user with the system parameters and city list that MainActivity fetches, then the screen as Main starts it. */
	static <T extends Activity> T open(Class<T> cls) {
		return open(cls, false);
	}

	/** As open, with the city list in reverse order when shenzhenFirst (its two car types load first). */
	static <T extends Activity> T open(Class<T> cls, boolean shenzhenFirst) {
		// A fresh user per call gives each test its own token and an empty order list.
		AppDriver.newUser();
		UserInfo u = LocalData.getInstance().getUserInfo();
		HashMap<String, String> map = new HashMap<>();
		map.put("ResID", u.getResID());
		map.put("Token", u.getToken());
		DataResult<SystemParamInfo> sys = (DataResult<SystemParamInfo>) NetUtils.getData("GetSystemPara",
				new TypeToken<DataResult<SystemParamInfo>>() {
				}.getType(), map, true);
		// Stored before the activity starts, so the form reads these parameters when it is
		// created.
		LocalData.getInstance().setSystemParam(sys.getData());
		DataResult<ArrayList<CityInfo>> cities = (DataResult<ArrayList<CityInfo>>) NetUtils.getData("GetCityList",
				new TypeToken<DataResult<ArrayList<CityInfo>>>() {
				}.getType(), map, true);
		if (shenzhenFirst) {
			Collections.reverse(cities.getData());
		}
		// The form takes its cities only from the cityList extra, as when the main screen starts
		// it.
		T a = Robolectric.buildActivity(cls, new Intent().putExtra("cityList", cities.getData())).setup().get();
		AdapterView<?> cars = a.findViewById(R.id.gv_cartype);
		// Car types load asynchronously after setup; callers rely on a filled grid.
		assertTrue(until(() -> cars.getAdapter() != null && cars.getCount() > 0));
		return a;
	}

	/** Opens the time picker of the field, drags each wheel to the given index, presses OK; the field's text. */
	static String pickTime(Activity a, int field, int date, int hour, int minute) {
		a.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View pop = null;
		// Each popup window has its own root view; the one holding tv_picok is the time picker,
		// and if several match the last one wins.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			if (root.findViewById(R.id.tv_picok) != null) {
				pop = root;
			}
		}
		drag((PickerView) pop.findViewById(R.id.pv_date), date);
		drag((PickerView) pop.findViewById(R.id.pv_hour), hour);
		drag((PickerView) pop.findViewById(R.id.pv_minite), minute);
		pop.findViewById(R.id.tv_picok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text(a, field);
	}

	private static void drag(PickerView v, int index) {
		// Row height is the view height divided by five.
		float h = v.getHeight(), item = h / 5;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h / 2, 0));
		// The first move goes a hundred view heights down, far past the first entry; the second
		// comes back up index rows, so the wheel lands on index counted from its first entry.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, h / 2 + 100 * h, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, h / 2 + 100 * h - index * item, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, h / 2 + 100 * h - index * item, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picker text for the earliest bookable moment (now + OrderStartSpan + 10 min) plus days; time null for its own hour and ten-minute slot. */
	static String expected(int days, String time) {
		Calendar c = Calendar.getInstance();
		// Example: at 10:35 this gives 11:45, and the minute is floored to its ten-minute slot, 45
		// / 10 = 4, so the text ends "11:40".
		c.add(Calendar.MINUTE, 70);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " "
				+ (time != null ? time : c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) / 10 + "0");
	}

	/** Sets the default time zone so that the local time now is 23:35. */
	static void lateEvening() {
		now(23, 35);
	}

	/** Sets the default time zone so that the local time now is hour:minute. */
	static void now(int hour, int minute) {
		// Milliseconds from UTC's time of day to the wanted one, wrapped into one day: at 05:00
		// UTC, 23:35 needs 18h35m.
		long day = 86400000L, offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day + day) % day;
		// Offsets above half a day are turned negative, so 18h35m becomes −5h25m and stays within
		// ±12 hours.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "late"));
	}

	/** The phone book: one contact, 陳大文, with one number. */
	private static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The form queries the contact by its URI first and then the phone table; the URI
			// chooses which columns are returned.
			boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			MatrixCursor c = new MatrixCursor(phones ? new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			// Each query returns one row: the contact with id 7, or its single number.
			c.addRow(phones ? new Object[] { "98765432" } : new Object[] { "7", "陳大文" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The logged-in user's orders on the server. */
	static List<BackendServer.Order> mine() {
		String me = LocalData.getInstance().getUserInfo().getResID();
		// The server holds the orders of every user created so far, so they are filtered by the
		// current user's ResID.
		return AppDriver.server.orders.values().stream().filter(o -> o.user.equals(me)).collect(Collectors.toList());
	}

	static Intent point(double lng, double lat, String area, String adrs) {
		// The keys a map pick returns: longitude, latitude, area code and address.
		return new Intent().putExtra("lng", lng).putExtra("lat", lat).putExtra("area", area).putExtra("adrs", adrs);
	}

	static void submit(Activity a, int message) {
		a.findViewById(R.id.btn_plane_submit).performClick();
		// Checks the toast, so the previous toast's text must differ or this assertion could pass
		// on a stale message.
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/** Changes the city of a form opened with Shenzhen first to Hong Kong, then taps Hong Kong's third car type. */
	static void hongKongThirdCarType(Activity a, int cityButton) {
		a.findViewById(cityButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The city dialog lists cities in the reversed order, so position 1 is Hong Kong.
		click((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gv_city), 1);
		AdapterView<?> cars = a.findViewById(R.id.gv_cartype);
		// Hong Kong has three car types, against Shenzhen's two, so a count of 3 shows the grid
		// has reloaded.
		assertTrue(until(() -> cars.getCount() == 3));
		click(cars, 2);
	}

	static void click(AdapterView<?> v, int pos) {
		// A freshly built row view stands in for the tapped one; idling the looper runs what the
		// click posts.
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

}
