/*
 * Drives push handling end to end: a test places an order, moves it on the server as the driver
 * would, and the push the server queues under this device's registration ID reaches the app, whose
 * screen shows a dialog. shown waits for a dialog of a class, started lists the screens an
 * activity opened in start order, and assertStarts compares them with the expected classes.
 * quietly moves an order through states while pushes are paused and the queued ones dropped, so
 * that only the step under test produces a dialog.
 */
package com.belrimex.base;

import static com.belrimex.vberhkuser.app.order.MyOrdersTest.cancel;
import static com.belrimex.vberhkuser.app.order.MyOrdersTest.driver;
import static com.belrimex.vberhkuser.app.order.MyOrdersTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.AppDriver;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.DriverReplyDialog;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.order.MyOrdersActivity;
import com.belrimex.vberhkuser.app.order.OrderDetailMapActivity;
import com.belrimex.vberhkuser.app.order.OrderDetailTaxiActivity;
import com.belrimex.vberhkuser.app.pay.PayAddActivity;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This device's registration ID, the key of the server's pushes map.
	 */
	private String pushId;

	@Before
	public void setUp() {
		// newUser logs in with this same registration ID as PushID, so pushes for the user's
		// orders are queued under pushId.
		AppDriver.newUser();
		pushId = JPushInterface.getRegistrationID(app);
	}

	/** Moves an order to the given states for the driver, dropping the pushes that queues. */
	private void quietly(String orderId, String... states) throws Exception {
		// Paused first, so no push is delivered while the states change, and resumed only after
		// the queue is emptied.
		JPushInterface.stopPush(app);
		for (String s : states) {
			driver(orderId, "state=" + s);
		}
		// The map is changed under the server's lock, as where a push is added in
		// otherPushOpensDetail.
		synchronized (AppDriver.server) {
			AppDriver.server.pushes.remove(pushId);
		}
		JPushInterface.resumePush(app);
	}

	private static Dialog shown(Class<? extends Dialog> cls) {
		// until gives up after ten seconds; the latest dialog is then returned anyway and the
		// caller's checks fail on it.
		AppDriver.until(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The screens the activity started, in the order started. */
	private static List<Intent> started(Activity a) {
		List<Intent> l = new ArrayList<>();
		// getNextStartedActivity hands back the latest start first and removes it, so inserting at
		// the front restores the start order.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			l.add(0, i);
		}
		return l;
	}

	private static void assertStarts(List<Intent> l, Class<?>... screens) {
		// The count must match exactly, so any extra screen started fails the test.
		assertEquals(screens.length, l.size());
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), l.get(i).getComponent().getClassName());
		}
	}

	/** Job 15: the driver accepts [state 4]: the accepted dialog shows on the order list, which reloads. */
	@Test
	public void acceptedShowsDialogAndReloadsList() throws Exception {
		String id = order("3", "");
		MyOrdersActivity a = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		ListView cur = a.findViewById(R.id.lv_orders_current);
		// Waits until the list holds the one current order, so the reload after the push can be
		// seen.
		assertTrue(AppDriver.until(() -> cur.getAdapter() != null && cur.getAdapter().getCount() == 1));
		driver(id, "state=4");
		Dialog d = shown(DriverReplyDialog.class);
		// The dialog names the car plate the server recorded for the order.
		assertTrue(text(d, R.id.tv_reply_message).contains(AppDriver.server.orders.get(id).get("CarPlateNumber")));
		// Row 0 is rebuilt through getView to read its status after the list reloads.
		assertTrue(AppDriver.until(() -> a.getString(R.string.status_yjd).equals(((TextView) cur.getAdapter()
				.getView(0, null, cur).findViewById(R.id.tv_orders_status)).getText().toString())));
		d.findViewById(R.id.btn_reply_ok).performClick();
		assertFalse(d.isShowing());
		// Closing the dialog leaves the order list open.
		assertFalse(a.isFinishing());
		// Cancelled, so the server does not keep this order open.
		cancel(id);
	}

	/** Job 15: accepted while its own detail is open: closing the dialog reopens the order's map detail over the order list. */
	@Test
	public void acceptedOnOwnDetailOpensMapDetail() throws Exception {
		String id = order("3", "");
		Intent in = new Intent(app, OrderDetailTaxiActivity.class).putExtra("orderId", id).putExtra("status", "2");
		OrderDetailTaxiActivity a = Robolectric.buildActivity(OrderDetailTaxiActivity.class, in).setup().get();
		// Waits for the loading dialog to close, so the detail has loaded before the push arrives.
		assertTrue(AppDriver.until(() -> !a.getlDialog().isShowing()));
		driver(id, "state=4");
		shown(DriverReplyDialog.class).findViewById(R.id.btn_reply_ok).performClick();
		// Closing the dialog finishes the detail with result 200 after it started the order list
		// and then the map detail.
		assertTrue(AppDriver.until(() -> a.isFinishing()));
		List<Intent> l = started(a);
		assertStarts(l, MyOrdersActivity.class, OrderDetailMapActivity.class);
		assertEquals(id, l.get(1).getStringExtra("orderId"));
		assertEquals(200, shadowOf(a).getResultCode());
		// Takes the order on to state 8, so it does not stay in progress.
		driver(id, "state=5");
		driver(id, "state=8");
	}

	/** Job 15: the trip ends with an extra charge [state 8, extra]: the extra-pay dialog leads to PayAdd and closes the order's screen. */
	@Test
	public void overWithExtraOffersPayAdd() throws Exception {
		String id = order("3", "");
		// The trip is put in progress without dialogs, so only the state-8 push shows one.
		quietly(id, "4", "5");
		Intent in = new Intent(app, OrderDetailMapActivity.class).putExtra("orderId", id).putExtra("status", "5");
		OrderDetailMapActivity a = Robolectric.buildActivity(OrderDetailMapActivity.class, in).setup().get();
		// Waits until the in-trip panel shows, so the screen has loaded the order.
		assertTrue(AppDriver.until(() -> a.findViewById(R.id.ll_xingchengzhong).getVisibility() == View.VISIBLE));
		// An extra of 30 appears as the dialog message and as the "money" extra of PayAdd, with
		// TransType "1".
		driver(id, "state=8&extra=30");
		Dialog d = shown(BAlertDialog.class);
		assertEquals(a.getString(R.string.dialog_extra), text(d, R.id.tv_alert_title));
		assertEquals("30", text(d, R.id.tv_alert_message));
		assertEquals(a.getString(R.string.pay_online), text(d, R.id.ok));
		d.findViewById(R.id.ok).performClick();
		assertFalse(d.isShowing());
		assertTrue(AppDriver.until(() -> a.isFinishing()));
		assertEquals(200, shadowOf(a).getResultCode());
		List<Intent> l = started(a);
		assertStarts(l, PayAddActivity.class);
		assertEquals("30", l.get(0).getStringExtra("money"));
		assertEquals("1", l.get(0).getStringExtra("TransType"));
		assertEquals(id, l.get(0).getStringExtra("orderId"));
	}

	/** Job 15: the trip ends without extra [state 8]: OK asks for a rating on the order list, and the rating reaches the server. */
	@Test
	public void overWithoutExtraAsksRating() throws Exception {
		String id = order("3", "");
		quietly(id, "4", "5");
		MyOrdersActivity a = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		assertTrue(AppDriver.until(() -> !a.getlDialog().isShowing()));
		driver(id, "state=8");
		Dialog over = shown(BAlertDialog.class);
		over.findViewById(R.id.ok).performClick();
		assertFalse(over.isShowing());
		List<Intent> l = started(a);
		// OK starts the order list again for this order, and the rating dialog follows.
		assertStarts(l, MyOrdersActivity.class);
		assertEquals(id, l.get(0).getStringExtra("orderId"));
		// The finished dialog is no longer showing, so shown waits for the new rating dialog.
		BAlertDialog rate = (BAlertDialog) shown(BAlertDialog.class);
		assertEquals(View.VISIBLE, rate.getRatingbar().getVisibility());
		rate.getRatingbar().setRating(3);
		rate.findViewById(R.id.ok).performClick();
		// The server stores the rating as text, so 3 arrives as "3.0".
		assertTrue(AppDriver.until(() -> "3.0".equals(AppDriver.server.orders.get(id).get("Score"))));
	}

	/** Job 15: any other push shows its message; "see" opens the order list and then the order's detail. */
	@Test
	public void otherPushOpensDetail() throws Exception {
		// Two orders: the push names the other one, not the one whose detail is open.
		String mine = order("3", ""), other = order("1", "");
		Intent in = new Intent(app, OrderDetailTaxiActivity.class).putExtra("orderId", mine).putExtra("status", "2");
		OrderDetailTaxiActivity a = Robolectric.buildActivity(OrderDetailTaxiActivity.class, in).setup().get();
		assertTrue(AppDriver.until(() -> !a.getlDialog().isShowing()));
		JsonObject push = new JsonObject();
		push.addProperty("pushtype", "1");
		push.addProperty("pushcode", "orderconfirm_user");
		push.addProperty("pushkey", other);
		push.addProperty("pushmsg", "Your order is confirmed");
		push.addProperty("pushextra", "0");
		// Queued straight on the server under this device's ID, with no driver step.
		synchronized (AppDriver.server) {
			AppDriver.server.pushes.computeIfAbsent(pushId, k -> new ArrayList<>()).add(push);
		}
		Dialog d = shown(BAlertDialog.class);
		assertEquals("Your order is confirmed", text(d, R.id.tv_alert_message));
		// The "no" button is visible beside OK.
		assertEquals(View.VISIBLE, d.findViewById(R.id.no).getVisibility());
		d.findViewById(R.id.ok).performClick();
		// Gives the screen time to start both activities.
		AppDriver.settle(100);
		List<Intent> l = started(a);
		assertStarts(l, MyOrdersActivity.class, OrderDetailTaxiActivity.class);
		assertEquals(other, l.get(1).getStringExtra("orderId"));
		// Unlike the accepted case, the open detail stays.
		assertFalse(a.isFinishing());
	}
}
