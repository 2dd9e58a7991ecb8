/*
 * Robolectric tests drive the day-hire form through its start and end place pickers, start-time
 * picker, duration strip, driver chooser and submit. They check the end time, the quote, the
 * extras sent to the driver chooser and to Pay, and the order the stub backend records. Helpers
 * shared from OrderAPlaneTest open the activity, pick times by position, build map-point answers
 * and submit expecting a refusal toast. Here, duration taps one entry of the horizontal strip, and
 * plus adds whole hours to a formatted time. The @After method puts back the default time zone
 * captured at class load, so a test that moves the zone does not leak into later ones.
 */
package com.belrimex.vberhkuser.app.order;

import static com.belrimex.AppDriver.text;
import static com.belrimex.AppDriver.until;
import static com.belrimex.vberhkuser.app.order.OrderAPlaneTest.expected;
import static com.belrimex.vberhkuser.app.order.OrderAPlaneTest.hongKongThirdCarType;
import static com.belrimex.vberhkuser.app.order.OrderAPlaneTest.mine;
import static com.belrimex.vberhkuser.app.order.OrderAPlaneTest.open;
import static com.belrimex.vberhkuser.app.order.OrderAPlaneTest.pickTime;
import static com.belrimex.vberhkuser.app.order.OrderAPlaneTest.point;
import static com.belrimex.vberhkuser.app.order.OrderAPlaneTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belrimex.AppDriver;
import com.belrimex.vberhkuser.app.DriverChooseActivity;
import com.belrimex.vberhkuser.app.MapPointActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.pay.PayActivity;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderBDayHireTest {
	/**
	 * Read once when the class loads, before any test can change the default zone; zone() writes
	 * it back after every test.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void zone() {
		TimeZone.setDefault(ZONE);
	}

	/** Job 8: places, start time, duration strip → hours and end time, quote, driver once the end is set, submit → Pay. */
	@Test
	public void dayHireOrder() throws Exception {
		OrderBDayHireActivity a = open(OrderBDayHireActivity.class);
		assertEquals("Hong Kong", text(a, R.id.titlebar_right));
		a.findViewById(R.id.tv_day_startadrs).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(MapPointActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("1852", sent.getStringExtra("cityCode"));
		// The map picker is answered with result code 200 and a point carrying longitude,
		// latitude, area code and name; the place pickers in this file are all answered this way.
		shadowOf(a).receiveResult(sent, 200, point(114.158, 22.2819, "810002", "Central"));
		a.findViewById(R.id.tv_day_endadrs).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 200, point(114.1722, 22.2975, "810001", "Tsim Sha Tsui"));
		// The start that the day, hour and minute positions given to pickTime must produce;
		// pickTime returns the text it set, so the two strings are compared directly.
		String start = expected(5, "9:30");
		assertEquals(start, pickTime(a, R.id.tv_day_starttime, 5, 8, 3));
		a.findViewById(R.id.tv_plane_choosedriver).performClick();
		// A driver can't be chosen until an end time exists, so the tap only raises this toast.
		assertEquals(a.getString(R.string.chooseendtimefirse), ShadowToast.getTextOfLatestToast());

		// Strip position 1 means ten hours: the end shown is start plus 10, the quote becomes
		// HK$1860 and the chooser gets TotalTime "10".
		duration(a, 1);
		assertEquals(plus(start, 10), text(a, R.id.tv_endtime_day));
		// The quote comes back from the stub server asynchronously, so until polls the money field
		// rather than reading it once.
		assertTrue(until(() -> text(a, R.id.tv_plane_money).equals("HK$1860")));
		a.findViewById(R.id.tv_plane_choosedriver).performClick();
		sent = shadowOf(a).getNextStartedActivity();
		assertEquals(DriverChooseActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("2", sent.getStringExtra("OrderType"));
		assertEquals("1", sent.getStringExtra("cityId"));
		assertEquals(start, sent.getStringExtra("StartTime"));
		assertEquals(plus(start, 10), sent.getStringExtra("EndTime"));
		assertEquals("10", sent.getStringExtra("TotalTime"));
		shadowOf(a).receiveResult(sent, 200, new Intent().putExtra("driverName", "鄭麗珊").putExtra("driverId", "111"));
		assertEquals("鄭麗珊", text(a, R.id.tv_plane_choosedriver));

		((TextView) a.findViewById(R.id.et_dayhire_linkname)).setText("陳大文");
		((TextView) a.findViewById(R.id.et_dayhire_phone)).setText("98765432");
		a.findViewById(R.id.btn_plane_submit).performClick();
		// Submitting goes through the backend first, so the test polls until an activity has been
		// started before taking the Pay intent.
		assertTrue(until(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, pay.getIntExtra("orderType", -1));
		assertEquals("1860", pay.getStringExtra("money"));
		BackendServer.Order o = AppDriver.server.orders.get(pay.getStringExtra("orderId"));
		assertEquals("2", o.get("State"));
		assertEquals("2", o.get("OrderType"));
		assertEquals("Central", o.get("StartAddr"));
		assertEquals("Tsim Sha Tsui", o.get("EndAddr"));
		// The stored start and end are compared in milliseconds: 10 h is 10 × 3,600,000 =
		// 36,000,000 ms.
		assertEquals(10 * 3600000L, o.end - o.start);
		// Non-digits are stripped, so a unit written after the number in TotalTime does not break
		// the check.
		assertEquals("10", o.get("TotalTime").replaceAll("\\D", ""));
		assertEquals("111", o.hopeDriver);
	}

	/** Rule: the strip gives hours (0.5 day = 5 h, n days = 10n h) and the end time; a span under the 4 h minimum rent is refused. */
	@Test
	public void hoursAndEndTime() throws Exception {
		OrderBDayHireActivity a = open(OrderBDayHireActivity.class);
		a.findViewById(R.id.tv_day_startadrs).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 200, point(114.1722, 22.2975, "810001", "Tsim Sha Tsui"));
		String start = pickTime(a, R.id.tv_day_starttime, 3, 8, 0);
		assertEquals(expected(3, "9:00"), start);
		// Position 0 (half a day) gives start plus 5 h and HK$900; position 3 below gives start
		// plus 58 h and HK$5400.
		duration(a, 0);
		assertEquals(plus(start, 5), text(a, R.id.tv_endtime_day));
		assertTrue(until(() -> text(a, R.id.tv_plane_money).equals("HK$900")));
		duration(a, 3);
		assertEquals(plus(start, 58), text(a, R.id.tv_endtime_day));
		assertTrue(until(() -> text(a, R.id.tv_plane_money).equals("HK$5400")));

		// This later day and hour leave too short a span, so pickTime returns an empty string and
		// the toast wraps the number 4 between two strings.
		assertEquals("", pickTime(a, R.id.tv_day_starttime, 5, 15, 0));
		assertEquals(a.getString(R.string.time_wrong) + 4 + a.getString(R.string.time_wrong2), ShadowToast.getTextOfLatestToast());
		// Because the refused pick set no start, submit now asks for a time again.
		submit(a, R.string.choose_gettime);
	}

	/** Rule: after a change of city, a car type tapped is the one the new city's grid shows. */
	@Test
	public void carTypeAfterCityChange() throws Exception {
		OrderBDayHireActivity a = open(OrderBDayHireActivity.class, true);
		hongKongThirdCarType(a, R.id.titlebar_right);
		pickTime(a, R.id.tv_day_starttime, 2, 8, 0);
		duration(a, 1);
		a.findViewById(R.id.tv_plane_choosedriver).performClick();
		// The chooser intent must carry the model id of the car tapped after the city change, here
		// "3".
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("ModelID"));
	}

	/** Rule: the day-hire form refuses a missing place, start time, contact name or phone, and no quote (no duration). */
	@Test
	public void refusesMissingInput() {
		OrderBDayHireActivity a = open(OrderBDayHireActivity.class);
		// Each submit must show the refusal for the first input still missing: place, then time,
		// then contact name.
		submit(a, R.string.choose_getadrs);
		a.findViewById(R.id.tv_day_startadrs).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 200, point(114.1722, 22.2975, "810001", "Tsim Sha Tsui"));
		submit(a, R.string.choose_gettime);
		pickTime(a, R.id.tv_day_starttime, 2, 8, 0);
		submit(a, R.string.input_linkname);
		((TextView) a.findViewById(R.id.et_dayhire_linkname)).setText("陳大文");
		((TextView) a.findViewById(R.id.et_dayhire_phone)).setText("");
		submit(a, R.string.phonelink);
		((TextView) a.findViewById(R.id.et_dayhire_phone)).setText("1234");
		// Four digits are refused as a wrong phone; eight digits pass this check.
		submit(a, R.string.phonewrong);
		((TextView) a.findViewById(R.id.et_dayhire_phone)).setText("98765432");
		// Everything is filled but no duration was chosen, so there is no quote and submit is
		// refused on price.
		submit(a, R.string.pricewrong);
		// No order at all may reach the server after these refusals.
		assertTrue(mine().isEmpty());
	}

	/** Rule: TimePickerDayHire's first entry ("today"), when the earliest time is past midnight, gives that day. */
	@Test
	public void pickerFirstEntryPastMidnight() {
		// With the clock set late in the evening by the shared helper, picking the first day, hour
		// and minute must still give the time expected(0, null) computes.
		OrderAPlaneTest.lateEvening();
		OrderBDayHireActivity a = open(OrderBDayHireActivity.class);
		assertEquals(expected(0, null), pickTime(a, R.id.tv_day_starttime, 0, 0, 0));
	}

	/** Rule: a minute picked on a later day does not stay when the first day's earliest hour comes back. */
	@Test
	public void pickerFirstDayLiftsEarlyMinute() {
		OrderAPlaneTest.now(10, 35);
		OrderBDayHireActivity a = open(OrderBDayHireActivity.class);
		// A later day is picked first, with its first hour and minute, before the first day is
		// picked again below.
		pickTime(a, R.id.tv_day_starttime, 1, 0, 0);
		// Going back to the first day must give its own earliest time, not keep the minute chosen
		// on the later day.
		assertEquals(expected(0, null), pickTime(a, R.id.tv_day_starttime, 0, 0, 0));
	}

	/**
	 * Scrolls the strip to pos and idles the main looper so the holder for pos is laid out;
	 * findViewHolderForAdapterPosition returns null for a position not laid out.
	 */
	private static void duration(OrderBDayHireActivity a, int pos) {
		RecyclerView strip = a.findViewById(R.id.id_recyclerview_horizontal);
		strip.scrollToPosition(pos);
		shadowOf(Looper.getMainLooper()).idle();
		strip.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tv_rental_days).performClick();
		// The second idle lets work posted by the click finish before the caller reads the end
		// time or quote.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Parses and formats with the same pattern in the default zone, adding hours as fixed
	 * milliseconds: 09:30 plus 10 gives 19:30 the same day, and plus 58 gives 19:30 two days
	 * later.
	 */
	private static String plus(String start, int hours) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return f.format(f.parse(start).getTime() + hours * 3600000L);
	}
}
