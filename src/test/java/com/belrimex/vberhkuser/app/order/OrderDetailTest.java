/*
 * Robolectric tests of the taxi, day-hire and map order detail screens, run against orders created
 * and moved between states on the stub backend through MyOrdersTest helpers. Each test opens a
 * screen with an intent from detail, waits for the asynchronous load, then checks status text,
 * which buttons are visible and the screens it opens: extra payment, pay detail, remark and reply,
 * rating and cancelling with a fee. Some tests drive the lifecycle through an ActivityController
 * to make the screen reload after the server changed the order. alert picks out the showing
 * BAlertDialog, and field reads private fields by reflection to inspect the map's markers.
 */
package com.belrimex.vberhkuser.app.order;

import static com.belrimex.AppDriver.text;
import static com.belrimex.vberhkuser.app.order.MyOrdersTest.cancel;
import static com.belrimex.vberhkuser.app.order.MyOrdersTest.driver;
import static com.belrimex.vberhkuser.app.order.MyOrdersTest.finish;
import static com.belrimex.vberhkuser.app.order.MyOrdersTest.order;
import static com.belrimex.vberhkuser.app.order.MyOrdersTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.belrimex.AppDriver;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.RemarkReplyActivity;
import com.belrimex.vberhkuser.app.pay.PayAddActivity;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	@Before
	public void setUp() {
		AppDriver.newUser();
		JPushInterface.stopPush(RuntimeEnvironment.getApplication());
	}

	/**
	 * The status extra is the order's state read from the server when the intent is built, not
	 * when the screen loads.
	 */
	private static Intent detail(Class<? extends Activity> cls, String orderId) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("orderId", orderId).putExtra("status",
				state(orderId));
	}


	/**
	 * Returns null if the latest dialog is another type or no longer showing, so polling alert()
	 * != null waits for a BAlertDialog to appear.
	 */
	private static BAlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof BAlertDialog && d.isShowing() ? (BAlertDialog) d : null;
	}

	/**
	 * Looks only at fields declared on the object's own class, not inherited ones, and throws if
	 * the name is absent.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Job 14: a finished drop-off with an extra charge [GetOrderDetails]: → PayAdd, → OrderPayDetail, → RemarkReply (remark), rating [OrderScore] → MyApprise. */
	@Test
	public void taxiFinishedOrder() throws Exception {
		String id = order("1", "Two bags");
		// Finishing the order with "50" leaves an extra charge, which PayAdd and the pay detail
		// both show.
		finish(id, "50");
		OrderDetailTaxiActivity a = Robolectric.buildActivity(OrderDetailTaxiActivity.class, detail(OrderDetailTaxiActivity.class, id)).setup().get();
		// The details load asynchronously; the start place appearing marks that loading has
		// finished.
		assertTrue(AppDriver.until(() -> text(a, R.id.tv_taxiorder_start).equals("Mong Kok")));
		assertEquals(a.getString(R.string.status_wzf), text(a, R.id.tv_curorder_status));
		assertEquals("CX250", text(a, R.id.tv_curorder_plantno));
		// A finished order offers no cancel button.
		assertEquals(View.GONE, a.findViewById(R.id.btn_orderdt_cancle).getVisibility());

		a.findViewById(R.id.btn_orderdt_payadd).performClick();
		Activity payAdd = AppDriver.next(a);
		assertTrue(payAdd instanceof PayAddActivity);
		assertEquals("50", text(payAdd, R.id.tv_pay_add));
		assertEquals(id, payAdd.getIntent().getStringExtra("orderId"));
		// PayAdd is told TransType "1" for the extra payment.
		assertEquals("1", payAdd.getIntent().getStringExtra("TransType"));

		a.findViewById(R.id.tv_paydetail).performClick();
		Activity pay = AppDriver.next(a);
		assertTrue(pay instanceof OrderPayDetailActivity);
		assertEquals("50", text(pay, R.id.tv_paydt_payextra));
		assertEquals(AppDriver.server.orders.get(id).get("TotalPrice"), text(pay, R.id.tv_paydt_price));

		a.findViewById(R.id.tv_remark_reply).performClick();
		Activity remark = AppDriver.next(a);
		assertTrue(remark instanceof RemarkReplyActivity);
		assertEquals("Two bags", text(remark, R.id.tv_rr_remark));

		a.findViewById(R.id.tv_myapprise).performClick();
		BAlertDialog rate = alert();
		// OK with no rating only toasts and leaves the dialog open; after a rating of 5 the same
		// OK closes it and the server stores "5.0".
		rate.findViewById(R.id.ok).performClick();
		assertEquals(a.getString(R.string.score_for), ShadowToast.getTextOfLatestToast());
		assertTrue(rate.isShowing());
		rate.getRatingbar().setRating(5);
		rate.findViewById(R.id.ok).performClick();
		assertFalse(rate.isShowing());
		// The test also waits for the loading dialog to close, so the next tap is handled once
		// rating is done; once rated, the same field opens MyAppriseActivity instead of the rating
		// dialog.
		assertTrue(AppDriver.until(() -> "5.0".equals(AppDriver.server.orders.get(id).get("Score")) && !a.getlDialog().isShowing()));
		a.findViewById(R.id.tv_myapprise).performClick();
		Activity apprise = AppDriver.next(a);
		assertTrue(apprise instanceof MyAppriseActivity);
		assertEquals(a.getString(R.string.score) + "5.0" + a.getString(R.string.fen), text(apprise, R.id.tv_score));
	}

	/** Job 14: a pick-up reloaded on return after the driver accepted it no longer offers cancelling. */
	@Test
	public void taxiReloadHidesCancel() throws Exception {
		String id = order("0", "");
		// The controller is kept so the screen can be taken through a stop and restart later.
		ActivityController<OrderDetailTaxiActivity> c = Robolectric.buildActivity(OrderDetailTaxiActivity.class, detail(OrderDetailTaxiActivity.class, id)).setup();
		OrderDetailTaxiActivity a = c.get();
		// While the order is still waiting for a driver, cancel is offered.
		assertTrue(AppDriver.until(() -> a.findViewById(R.id.btn_orderdt_cancle).getVisibility() == View.VISIBLE));
		driver(id, "state=4");
		// Pause, stop, restart, start and resume are what returning to the screen goes through;
		// the reload on that path must pick up the state the driver set.
		c.pause().stop().restart().start().resume();
		assertTrue(AppDriver.until(() -> text(a, R.id.tv_curorder_status).equals(a.getString(R.string.status_yjd))));
		assertEquals(View.GONE, a.findViewById(R.id.btn_orderdt_cancle).getVisibility());
	}

	/** Job 14: the map screen's driver-info button before the order has loaded (here it fails to) shows nothing. */
	@Test
	public void mapDriverInfoWithoutOrder() {
		// The id "none" is unknown to the server, so loading fails; the test waits for the loading
		// dialog to close before tapping driver info.
		ActivityController<OrderDetailMapActivity> c = Robolectric.buildActivity(OrderDetailMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailMapActivity.class).putExtra("orderId", "none")).setup();
		OrderDetailMapActivity a = c.get();
		assertTrue(AppDriver.until(() -> !a.getlDialog().isShowing()));
		a.findViewById(R.id.titlebar_right).performClick();
		assertFalse(a.isFinishing());
		// Destroying the controller releases the map view the screen holds.
		c.destroy();
	}

	/** Job 14: an accepted day hire shows car and driver, and its driver's reply through RemarkReply [GetOrderReply]. */
	@Test
	public void hireAcceptedWithReply() throws Exception {
		String id = order("2", "");
		// The reply is sent URL-encoded, with + standing for a space, and is shown as "Waiting at
		// gate".
		driver(id, "state=4&reply=Waiting+at+gate");
		ActivityController<OrderDetailHireActivity> c = Robolectric.buildActivity(OrderDetailHireActivity.class, detail(OrderDetailHireActivity.class, id)).setup();
		OrderDetailHireActivity a = c.get();
		assertTrue(AppDriver.until(() -> text(a, R.id.tv_hireorder_status).equals(a.getString(R.string.status_yjd))));
		String plate = AppDriver.server.orders.get(id).get("CarPlateNumber");
		assertEquals(a.getString(R.string.car_num) + plate, text(a, R.id.tv_hireorder_carnum));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_orderdt_cancle).getVisibility());

		a.findViewById(R.id.tv_remark_reply).performClick();
		Activity reply = AppDriver.next(a);
		assertEquals("1", reply.getIntent().getStringExtra("reply"));
		ListView list = reply.findViewById(R.id.lv_driver_reply);
		// The reply list adapter is set only after loading, so the test polls for it and for its
		// single row.
		assertTrue(AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Waiting at gate", ((TextView) row.findViewById(R.id.tv_rr_reply)).getText().toString());
		assertEquals(a.getString(R.string.driverreply), ((TextView) row.findViewById(R.id.tv_rr_type)).getText().toString());
		driver(id, "state=5");// back from the reply, the ride under way can no longer be cancelled
		c.pause().stop().restart().start().resume();
		assertTrue(AppDriver.until(() -> text(a, R.id.tv_hireorder_status).equals(a.getString(R.string.status_jxz))));
		assertEquals(View.GONE, a.findViewById(R.id.btn_orderdt_cancle).getVisibility());
		// Cancels the order so it does not stay active after the test.
		cancel(id);
	}

	/** Job 14: an accepted one-key ride on the map: notice, driver marker [GetDriverPosition], cancel with its fee [OrderBeforeCancel, OrderCancel]. */
	@Test
	public void mapAcceptedCancel() throws Exception {
		String id = order("3", "");
		driver(id, "state=4");
		// The order's DriverID selects the driver record, whose ID is passed to the map screen and
		// whose position the marker must match.
		JsonObject d = AppDriver.server.drivers.get(AppDriver.server.orders.get(id).get("DriverID"));
		ActivityController<OrderDetailMapActivity> c = Robolectric.buildActivity(OrderDetailMapActivity.class,
				detail(OrderDetailMapActivity.class, id).putExtra("driverId", d.get("ID").getAsString())).setup();
		OrderDetailMapActivity a = c.get();
		try {
			// The map keeps its markers in a private list; the driver marker is added only after
			// the position arrives, so the list is polled.
			List<?> markers = (List<?>) field(((MapView) a.findViewById(R.id.map)).getMap(), "markers");
			assertTrue(AppDriver.until(() -> markers.stream()
					.anyMatch(m -> ((Marker) m).getTitle().equals(a.getString(R.string.driver_loc)))));
			for (Object m : markers) {
				if (((Marker) m).getTitle().equals(a.getString(R.string.driver_loc))) {
					LatLng p = (LatLng) field(m, "position");
					// The marker must sit at the server's coordinates for that driver, within 1e-9
					// degrees.
					assertEquals(d.get("Lat").getAsDouble(), p.latitude, 1e-9);
					assertEquals(d.get("Lng").getAsDouble(), p.longitude, 1e-9);
				}
			}
			AppDriver.settle(300);
			// The notice reports the order status as accepted and must be dismissed before the
			// cancel button is used.
			BAlertDialog notice = alert();
			assertEquals(a.getString(R.string.order_status) + a.getString(R.string.status_yjd),
					((TextView) notice.findViewById(R.id.tv_alert_message)).getText().toString());
			notice.findViewById(R.id.ok).performClick();

			a.findViewById(R.id.btn_map_cancle).performClick();
			// Cancelling first asks the server for the fee and shows it in a confirmation once
			// loading has closed; confirming cancels and finishes the screen.
			assertTrue(AppDriver.until(() -> alert() != null && !a.getlDialog().isShowing()));
			assertTrue(((TextView) alert().findViewById(R.id.tv_alert_message)).getText().toString().contains("HK$100"));
			alert().findViewById(R.id.ok).performClick();
			assertTrue(AppDriver.until(() -> a.isFinishing()));
			// After cancelling, the server holds state "0" and a fee of 100, and the screen
			// finishes with result code 200.
			assertEquals("0", state(id));
			assertEquals("100", AppDriver.server.orders.get(id).get("FeePay"));
			assertEquals(200, shadowOf(a).getResultCode());
		} finally {
			// The map screen is destroyed even when an assertion fails.
			c.destroy();
		}
	}
}
