package com.belrimex.vberhkuser.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.AppDriver;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.BottomScrollView;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	@Before
	public void setUp() {
		AppDriver.newUser();
		// these tests drive orders through the server; their pushes are PushTest's business
		JPushInterface.stopPush(RuntimeEnvironment.getApplication());
	}

	/** Places an order for the logged-in user with the parameters UserOrderTask sends ("2" day hire, "3" one-key). */
	public static String order(String type, String remark) {
		UserInfo u = LocalData.getInstance().getUserInfo();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String day = new SimpleDateFormat("yyyy-M-d").format(c.getTime());
		boolean booked = !type.equals("3");
		Object data = AppDriver.call("UserOrderNew", "ResID", u.getResID(), "Token", u.getToken(), "OrderType", type,
				"StartLng", "114.17", "StartLat", "22.32", "StartAddr", "Mong Kok", "StartArea", "810010", "EndLng", "113.92",
				"EndLat", "22.31", "EndAddr", "HKIA T1", "EndArea", "810018", "TakeNum", "2", "Remark", remark,
				"TotalDistance", "30", "TotalTime", "1800", "VouID", "", "UserName", "Amy", "UserPhone", "51234567",
				"StartTime", booked ? day + " 10:00:00" : "", "EndTime", type.equals("2") ? day + " 16:00:00" : "",
				"FlightNo", type.matches("[01]") ? "CX250" : "", "ModelID", "1", "HopeDriverID", "", "CityID",
				booked ? "1" : "", "IsChooseSd", "0").getData();
		return (String) ((Map<?, ?>) data).get("OrderID");
	}

	/** The server's driver call: POST /driver?orderId=..&query. */
	public static void driver(String orderId, String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.server.getPort()
				+ "/driver?orderId=" + orderId + "&" + query).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
	}

	/** Accepts, starts and finishes an order for the driver, with the given extra amount. */
	public static void finish(String orderId, String extra) throws Exception {
		driver(orderId, "state=4");
		driver(orderId, "state=5");
		driver(orderId, "state=8&extra=" + extra);
	}

	/** Cancels an order as OrderCancelTask does. */
	public static void cancel(String orderId) {
		UserInfo u = LocalData.getInstance().getUserInfo();
		AppDriver.call("OrderCancel", "ResID", u.getResID(), "Token", u.getToken(), "OrderID", orderId);
	}

	static String state(String orderId) {
		return AppDriver.server.orders.get(orderId).get("State");
	}

	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private static String text(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	private static Intent click(MyOrdersActivity a, ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Job 13: current and past lists, the next page at the bottom, and the detail screen by order type and state. */
	@Test
	public void listsPageAndOpenDetails() throws Exception {
		for (int i = 0; i < 11; i++) {
			cancel(order("3", ""));
		}
		String hire = order("2", ""), waiting = order("3", ""), accepted = order("3", "");
		driver(accepted, "state=4");
		ActivityController<MyOrdersActivity> c = Robolectric.buildActivity(MyOrdersActivity.class).setup();
		MyOrdersActivity a = c.get();
		ListView cur = a.findViewById(R.id.lv_orders_current), his = a.findViewById(R.id.lv_orders_history);
		assertTrue(AppDriver.until(() -> rows(cur) == 3 && rows(his) == 10 && !a.getlDialog().isShowing()));
		assertEquals(a.getString(R.string.status_yjd), text(cur, 0, R.id.tv_orders_status));
		assertEquals(a.getString(R.string.fu), text(cur, 2, R.id.tv_order_type));
		assertEquals(a.getString(R.string.status_yqx), text(his, 9, R.id.tv_orders_status));

		BottomScrollView scroll = a.findViewById(R.id.bscrollview);
		scroll.scrollTo(0, 100000);
		scroll.scrollTo(0, 0);// back to the bottom while page 2 loads: it is fetched once
		scroll.scrollTo(0, 100000);
		assertTrue(AppDriver.until(() -> rows(his) == 11));
		AppDriver.settle(500);
		assertEquals(11, rows(his));

		Intent map = click(a, cur, 0), taxi = click(a, cur, 1), hireDt = click(a, cur, 2), past = click(a, his, 10);
		assertEquals(OrderDetailMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(accepted, map.getStringExtra("orderId"));
		assertEquals(AppDriver.server.orders.get(accepted).get("DriverID"), map.getStringExtra("driverId"));
		assertEquals(OrderDetailTaxiActivity.class.getName(), taxi.getComponent().getClassName());
		assertEquals(waiting, taxi.getStringExtra("orderId"));
		assertEquals("2", taxi.getStringExtra("status"));
		assertEquals(OrderDetailHireActivity.class.getName(), hireDt.getComponent().getClassName());
		assertEquals(hire, hireDt.getStringExtra("orderId"));
		assertEquals(OrderDetailTaxiActivity.class.getName(), past.getComponent().getClassName());

		cancel(accepted);// coming back from a current order's detail reloads the lists
		c.pause().stop().restart().start().resume();
		assertTrue(AppDriver.until(() -> rows(cur) == 2 && rows(his) == 10 && !a.getlDialog().isShowing()));
		assertEquals(a.getString(R.string.status_slz), text(cur, 0, R.id.tv_orders_status));
	}

	/** Job 13: a reload while the next history page is loading shows the first page alone, not that page's rows too. */
	@Test
	public void refreshWhilePageLoads() throws Exception {
		for (int i = 0; i < 11; i++) {
			cancel(order("3", ""));
		}
		MyOrdersActivity a = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		ListView his = a.findViewById(R.id.lv_orders_history);
		assertTrue(AppDriver.until(() -> rows(his) == 10 && !a.getlDialog().isShowing()));
		((BottomScrollView) a.findViewById(R.id.bscrollview)).scrollTo(0, 100000);
		Thread.sleep(500);// page 2 has come back but is not yet shown
		a.refresh();
		AppDriver.settle(1000);
		assertEquals(10, rows(his));
	}

	/** Job 13: pulling the list down reloads it, showing an order placed meanwhile, and stops the spinner. */
	@Test
	public void pullToRefresh() throws Exception {
		order("3", "");
		MyOrdersActivity a = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		ListView cur = a.findViewById(R.id.lv_orders_current);
		assertTrue(AppDriver.until(() -> rows(cur) == 1));
		order("2", "");
		SwipeRefreshLayout srl = a.findViewById(R.id.srl_order);
		long t = SystemClock.uptimeMillis();
		srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 600; y += 100) {
			srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue(srl.isRefreshing());
		// the spinner calls back when its animation ends in a draw pass, which Robolectric does not run
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		for (int i = 0; i < srl.getChildCount(); i++) {
			if (srl.getChildAt(i).getAnimation() != null) {
				end.invoke(srl.getChildAt(i));
			}
		}
		assertTrue(AppDriver.until(() -> rows(cur) == 2 && !srl.isRefreshing()));
		assertEquals(a.getString(R.string.fu), text(cur, 0, R.id.tv_order_type));
	}

	/** Job 13: the rating dialog for an order (opened with its orderId) refuses no stars and sends the rating [OrderScore]. */
	@Test
	public void ratingDialogSendsScore() throws Exception {
		String id = order("3", "");
		finish(id, "0");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("orderId", id);
		MyOrdersActivity a = Robolectric.buildActivity(MyOrdersActivity.class, in).setup().get();
		BAlertDialog d = (BAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.until(() -> !a.getlDialog().isShowing()));
		d.findViewById(R.id.ok).performClick();
		assertTrue(AppDriver.until(() -> !a.getlDialog().isShowing()));
		assertTrue(d.isShowing());
		assertEquals("0", AppDriver.server.orders.get(id).get("Score"));
		d.getRatingbar().setRating(4);
		d.findViewById(R.id.ok).performClick();
		assertFalse(d.isShowing());
		assertTrue(AppDriver.until(() -> "4.0".equals(AppDriver.server.orders.get(id).get("Score"))));
	}
}
