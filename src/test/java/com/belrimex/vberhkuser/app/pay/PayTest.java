/*
 * Robolectric tests of the Pay and PayAdd screens, each started with a hand-built intent carrying
 * the extras the order flows send. They check the amounts shown, that Pay's title-bar link opens
 * WebActivity on the stub server's price page, and that leaving asks first. In that dialog "no"
 * keeps the screen open, while OK finishes it with result code 1. The stub server is started
 * before each test so the price URL has a port.
 */
package com.belrimex.vberhkuser.app.pay;

import static com.belrimex.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.belrimex.AppDriver;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void server() {
		AppDriver.startServer();
	}

	/** Job 12 Pay: amounts as the order task sends them, price page → Web, leaving asks first (no stays, yes leaves with 1). */
	@Test
	public void payShowsAmountsAndLeavesOnConfirm() {
		// The extras give 180 total less a 50 voucher, leaving 130; the screen shows each value
		// exactly as passed.
		Intent toPay = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("orderType", 3)
				.putExtra("money", "130").putExtra("total", "180").putExtra("bill", "50").putExtra("orderId", "1")
				.putExtra("TransType", "0").putExtra("VouType", "0");
		Activity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
		assertEquals("180", text(pay, R.id.tv_pay_totalmoney));
		assertEquals("50", text(pay, R.id.tv_pay_alreadyusebill));
		assertEquals("130", text(pay, R.id.tv_pay_atlast));

		pay.findViewById(R.id.titlebar_right).performClick();
		Intent web = shadowOf(pay).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("價格說明", web.getStringExtra("title"));
		// The price page address is built from the loopback host and the stub server's port.
		assertEquals("http://127.0.0.1:" + AppDriver.server.getPort() + "/price", web.getStringExtra("url"));

		// Both the back key and the title-bar back button open the same dialog.
		pay.onBackPressed();
		Dialog ask = leaveDialog();
		ask.findViewById(R.id.no).performClick();
		assertFalse(ask.isShowing());
		assertFalse(pay.isFinishing());
		pay.findViewById(R.id.titlebar_back).performClick();
		leaveDialog().findViewById(R.id.ok).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(1, shadowOf(pay).getResultCode());
	}

	/** Job 12 PayAdd: the extra amount as the order detail sends it; back asks, yes leaves with 1. */
	@Test
	public void payAddShowsExtraAndLeavesOnConfirm() {
		Intent toPayAdd = new Intent(RuntimeEnvironment.getApplication(), PayAddActivity.class).putExtra("money", "80")
				.putExtra("TransType", "1").putExtra("orderId", "1");
		Activity payAdd = Robolectric.buildActivity(PayAddActivity.class, toPayAdd).setup().get();
		assertEquals("80", text(payAdd, R.id.tv_pay_add));
		payAdd.onBackPressed();
		assertFalse(payAdd.isFinishing());
		leaveDialog().findViewById(R.id.ok).performClick();
		assertTrue(payAdd.isFinishing());
		assertEquals(1, shadowOf(payAdd).getResultCode());
	}

	/**
	 * Asserts that the latest dialog is showing the leave-without-paying message before returning
	 * it.
	 */
	private static Dialog leaveDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("尚未付款，確定離開？", ((TextView) d.findViewById(R.id.tv_alert_message)).getText().toString());
		return d;
	}

}
