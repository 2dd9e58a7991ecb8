package com.belrimex.vberhkuser.app;

import static com.belrimex.AppDriver.text;
import static com.belrimex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belrimex.AppDriver;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.pay.DepositPayActivity;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.SystemParamInfo;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	private UserInfo user;

	@Before
	public void setUp() {
		user = AppDriver.newUser();
	}

	/** Job 22: blank feedback sends nothing; feedback sent is held by the server and acknowledged. */
	@Test
	public void feedbackIsSent() {
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		int before = AppDriver.server.feedback.size();
		type(a, R.id.et_remark, "   ");
		a.findViewById(R.id.btn_feedback).performClick();
		AppDriver.settle(200);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(before, AppDriver.server.feedback.size());
		type(a, R.id.et_remark, " The driver was kind ");
		a.findViewById(R.id.btn_feedback).performClick();
		assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof BAlertDialog));
		JsonObject f = AppDriver.server.feedback.get(AppDriver.server.feedback.size() - 1);
		assertEquals(user.getResID() + "|The driver was kind", f.get("ResID").getAsString() + "|" + f.get("FeedbackContent").getAsString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(a.isFinishing());
	}

	/** Job 24: Invite friends fetches the share content, and a share button opens the chooser with it. */
	@Test
	public void inviteFriendsSharesContent() {
		Activity a = Robolectric.buildActivity(RequestFriendsActivity.class).setup().get();
		View whatsapp = a.findViewById(R.id.share_whatsapp);
		assertTrue(AppDriver.until(whatsapp::hasOnClickListeners));
		whatsapp.performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ride with us", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Book airport transfers and day hire in Hong Kong and Shenzhen.\n" + SoapHttpUtils.url + "help?lang=en",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Job 25: the deposit pay screen opens under its title and its back button closes it. */
	@Test
	public void depositPayOpensAndCloses() {
		Activity a = Robolectric.buildActivity(DepositPayActivity.class).setup().get();
		assertEquals(a.getString(R.string.deposit_pay), text(a, R.id.titlebar_name));
		a.findViewById(R.id.titlebar_back).performClick();
		assertTrue(a.isFinishing());
	}

	/** Job 26: the web screen loads the url extra under the title extra; without a title (ad click) the title stays empty. */
	@Test
	public void webPageShowsUrlAndTitle() {
		String url = SoapHttpUtils.help_url + "en";
		Intent i = new Intent();
		Activity a = Robolectric.buildActivity(WebActivity.class, new Intent(i).putExtra("url", url).putExtra("title", "Help")).setup().get();
		assertEquals("Help", text(a, R.id.titlebar_name));
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.wv_web)).getLastLoadedUrl());
		Activity ad = Robolectric.buildActivity(WebActivity.class, new Intent(i).putExtra("url", url)).setup().get();
		assertEquals("", text(ad, R.id.titlebar_name));
		assertEquals(url, shadowOf((WebView) ad.findViewById(R.id.wv_web)).getLastLoadedUrl());
	}

	/** Job 27: About us shows the app's name, version and both service numbers; a number offers a call. */
	@Test
	public void aboutUsShowsNameVersionAndNumbers() throws Exception {
		Activity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals(a.getApplicationInfo().loadLabel(a.getPackageManager()).toString(), text(a, R.id.tv_about_name));
		assertEquals("V" + a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName, text(a, R.id.tv_about_version));
		String call = a.getString(R.string.call) + "：";
		assertEquals(call + BaseConstants.ser_telephone + "|" + call + BaseConstants.ser_telephone1,
				text(a, R.id.tv_about_call1) + "|" + text(a, R.id.tv_about_call2));
		a.findViewById(R.id.tv_about_call2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:+852" + BaseConstants.ser_telephone1, dial.getAction() + " " + dial.getData());
	}

	/** Job 28: ChooseTime refuses a span 10 minutes under the minimum rent and returns a good span with result 200. */
	@Test
	public void chooseTimeRefusesShortSpanAndReturnsGoodOne() throws Exception {
		SystemParamInfo p = new SystemParamInfo();
		// the earliest start falls on minute 2 or 3, so the start's minute wheel runs 00 to 50
		p.setOrderStartSpan("" + (112 - Calendar.getInstance().get(Calendar.MINUTE)));
		p.setOrderRentlong("5");
		LocalData.getInstance().setSystemParam(p);
		Activity a = Robolectric.buildActivity(ChooseTimeActivity.class).setup().get();
		AppDriver.settle(100);
		swipeUp(a.findViewById(R.id.pv_minite), 1);
		AppDriver.settle(100);
		a.findViewById(R.id.btn_choosetime).performClick();
		assertEquals(a.getString(R.string.time_wrong) + "5" + a.getString(R.string.time_wrong2), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		swipeUp(a.findViewById(R.id.pv_date2), 2);
		AppDriver.settle(100);
		a.findViewById(R.id.btn_choosetime).performClick();
		assertTrue(a.isFinishing());
		assertEquals(200, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long start = f.parse(r.getStringExtra("startTime")).getTime(), end = f.parse(r.getStringExtra("endTime")).getTime();
		assertTrue(start > System.currentTimeMillis() + 60 * 60000L);
		assertEquals((end - start) / 1000, r.getIntExtra("second", 0));
		assertTrue(end - start >= 5 * 3600000L);
	}

	/** ChooseTime: minute 00 kept from a later day is raised to the first allowed ten when the first day comes back. */
	@Test
	public void chooseTimeRaisesMinuteBackOnFirstDay() throws Exception {
		SystemParamInfo p = new SystemParamInfo();
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		// the earliest start falls on minute 35 or 36, so the first day's earliest hour offers 30 to 50
		p.setOrderStartSpan("" + (85 - minute));
		p.setOrderRentlong("5");
		LocalData.getInstance().setSystemParam(p);
		long earliest = System.currentTimeMillis() + (95 - minute) * 60000L;
		Activity a = Robolectric.buildActivity(ChooseTimeActivity.class).setup().get();
		AppDriver.settle(100);
		swipeUp(a.findViewById(R.id.pv_date), 1);
		AppDriver.settle(100);
		swipeUp(a.findViewById(R.id.pv_minite), -3);
		AppDriver.settle(100);
		swipeUp(a.findViewById(R.id.pv_date), -1);
		AppDriver.settle(100);
		a.findViewById(R.id.btn_choosetime).performClick();
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(shadowOf(a).getResultIntent().getStringExtra("startTime")).getTime();
		assertTrue(start + 10 * 60000L > earliest);
	}

	/** Drags a picker wheel up by the given number of rows, as a finger does. */
	private static void swipeUp(View v, int rows) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, row = v.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - rows * row, 0));
	}
}
