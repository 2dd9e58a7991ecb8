/*
 * Checks how BaseActivity.setPriceInfo fills the price, voucher and prepay views from quotes the
 * server really computes. Each test gets a freshly registered, logged-in user; quote asks
 * UserBeforeOrder through get, which adds that user's ResID and Token, and redeem gives the user a
 * voucher whose ID a quote can then use. assertShown reads the money and bill texts the form
 * shows.
 */
package com.belrimex.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrimex.AppDriver;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.order.OrderAPlaneActivity;
import com.belrimex.vberhkuser.app.order.OrderBDayHireActivity;
import com.belrimex.vberhkuser.app.order.OrderCOnekeyActivity;
import com.belrimex.vberhkuser.bean.CityInfo;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.PriceInfo;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.reflect.TypeToken;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PriceInfoRulesTest {
	private UserInfo user;

	@Before
	public void user() {
		// A new user per test means redeem finds only vouchers this test redeemed.
		user = AppDriver.newUser();
	}

	/** setPriceInfo on the server's quotes: no voucher, cash voucher, free ride, the passenger hint; null resets. */
	@Test
	public void billTextFollowsTheQuotesVoucher() {
		// Built without extras; the calls below need only its views.
		BaseActivity form = Robolectric.buildActivity(OrderCOnekeyActivity.class).setup().get();
		form.setPriceInfo(quote(""));
		// An empty VouID asks for no voucher: the full price and "無" for the voucher.
		assertShown(form, "HK$180", "無");
		assertEquals("乘客人數（最多4人）", ((TextView) form.findViewById(R.id.et_plane_people)).getHint().toString());
		form.setPriceInfo(quote(redeem("SPRING30")));
		// The cash voucher is taken off the price: 180 minus 30 shows HK$150, and the bill shows
		// HK$30.
		assertShown(form, "HK$150", "HK$30");
		form.setPriceInfo(quote(redeem("FREERIDE")));
		// A free-ride voucher brings the price to HK$0 and the bill shows the free-ride text.
		assertShown(form, "HK$0", "免費乘車");
		form.setPriceInfo(null);
		assertShown(form, "HK$0", "");
	}

	/** setPriceInfo's prepay label on each order form's layout: shown for a non-zero Per, hidden for "0" or none. */
	@Test
	public void prepayLabelOnEveryOrderForm() {
		// Fetched from the server because the forms are started with it as the "cityList" extra.
		ArrayList<CityInfo> cities = get("GetCityList", new TypeToken<DataResult<ArrayList<CityInfo>>>() {
		}.getType());
		for (Class<? extends BaseActivity> screen : List.of(OrderAPlaneActivity.class,
				OrderBDayHireActivity.class, OrderCOnekeyActivity.class)) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cityList", cities);
			BaseActivity form = Robolectric.buildActivity(screen, intent).setup().get();
			PriceInfo price = quote("");
			// The same PriceInfo is changed and applied again, so each step shows only the Per
			// value's effect.
			price.setPer("30");
			form.setPriceInfo(price);
			assertEquals(screen.getSimpleName(), View.VISIBLE, form.findViewById(R.id.tv_prepent).getVisibility());
			assertShown(form, "HK$180", "無");
			price.setPer("0");
			form.setPriceInfo(price);
			assertEquals(View.GONE, form.findViewById(R.id.tv_prepent).getVisibility());
			// Shown again first, so the null step proves the label gets hidden rather than left as
			// it was.
			price.setPer("30");
			form.setPriceInfo(price);
			price.setPer(null);
			form.setPriceInfo(price);
			assertEquals(View.GONE, form.findViewById(R.id.tv_prepent).getVisibility());
		}
	}

	private static void assertShown(Activity form, String money, String bill) {
		assertEquals(money, ((TextView) form.findViewById(R.id.tv_plane_money)).getText().toString());
		assertEquals(bill, ((TextView) form.findViewById(R.id.tv_plane_bill)).getText().toString());
	}

	/** Redeems a voucher code for the user and returns the new voucher's ID. */
	private String redeem(String code) {
		AppDriver.call("GetVoucherByCode", "ResID", user.getResID(), "Token", user.getToken(), "Code", code);
		// The call's answer is not read; the new voucher is found in the server's own table by
		// user and code.
		for (BackendServer.Voucher v : AppDriver.server.vouchers.values()) {
			if (v.user.equals(user.getResID()) && v.code.equals(code)) {
				return v.id;
			}
		}
		// No match means the server refused the code.
		throw new AssertionError(code);
	}

	/** The server's one-key quote from Central (810001) to Wan Chai (810002), car model 1, with the voucher. */
	private PriceInfo quote(String vouId) {
		// Fixed district codes and car model; the other parameters are sent as empty strings.
		return get("UserBeforeOrder", new TypeToken<DataResult<PriceInfo>>() {
		}.getType(), "StartArea", "810001", "EndArea", "810002", "OrderType", "3", "ModelID", "1", "CityID", "",
				"StartTime", "", "IsChooseSd", "", "TotalTime", "", "VouID", vouId);
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String method, Type type, String... keysAndValues) {
		// ResID and Token go in first, so a pair in keysAndValues with the same key replaces them.
		HashMap<String, String> map = new HashMap<>();
		map.put("ResID", user.getResID());
		map.put("Token", user.getToken());
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The cast is unchecked; the type token decides what getData actually returns.
		return ((DataResult<T>) NetUtils.getData(method, type, map, true)).getData();
	}
}
