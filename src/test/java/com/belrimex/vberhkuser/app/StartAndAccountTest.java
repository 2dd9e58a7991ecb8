/*
 * Robolectric tests for the splash, entry, registration, password-reset and login screens, run
 * against the BackendServer that setUp gets from AppDriver.startServer. Each test builds an
 * activity, types into fields with AppDriver.type and clicks views. It then waits with
 * AppDriver.until, AppDriver.settle or looper idling for delayed or network work to finish.
 * Assertions check the screen (toasts, started intents, whether the activity is finishing) and
 * also the server's sms and users maps, which show what the app actually sent. The update test
 * replaces the vberhk.updateUrl system property with a local HttpServer and restores the property
 * in a finally block.
 */
package com.belrimex.vberhkuser.app;

import static com.belrimex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belrimex.AppDriver;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {
	/**
	 * Read by the tests and by freePhone to see which codes were sent and which accounts exist.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		server = AppDriver.startServer();
	}

	/** Job 1: splash shows the launch image, no update, no saved login → LogRegister. */
	@Test
	public void splashShowsLaunchImageThenLogRegister() {
		// With no saved login and no update answer, the splash is expected to route to
		// LogRegister.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView ad = start.findViewById(R.id.iv_start_ad);
		// until returns false if the launch image never loads, so the assert fails rather than the
		// test hanging.
		assertTrue(AppDriver.until(() -> ad.getDrawable() != null));
		// At 3000 ms the splash must still be open, and by 5500 ms in total it must have finished;
		// together these bound the countdown while an ad is shown.
		AppDriver.settle(3000);
		assertFalse("a shown ad holds the splash longer", start.isFinishing());
		AppDriver.settle(2500);
		assertTrue(start.isFinishing());
		Activity next = AppDriver.next(start);
		assertTrue(next instanceof LogRegisterActivity);
	}

	/** Job 1: a saved LoginInfo is restored into LocalData and leads to Main; Back during the countdown starts nothing. */
	@Test
	public void splashRestoresSavedLoginIntoMain() {
		UserInfo user = AppDriver.newUser();
		// LocalData is cleared after the save, so the test passes only if StartActivity reads
		// LoginInfo back from preferences into LocalData.
		PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", new Gson().toJson(user));
		LocalData.getInstance().setUserInfo(null);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Polls in 500 ms steps, for at most 10 s in total, until the splash finishes.
		for (int i = 0; i < 20 && !start.isFinishing(); i++) {
			AppDriver.settle(500);
		}
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(user.getToken(), LocalData.getInstance().getUserInfo().getToken());
		assertEquals(user.getResID(), LocalData.getInstance().getUserInfo().getResID());

		// A second splash is backed out of and destroyed; settling 6000 ms, longer than the 5500
		// ms the first test needed, shows that no pending start fires afterwards.
		ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		AppDriver.settle(6000);
		assertNull("Back during the countdown leaves the app", shadowOf(left.get()).getNextStartedActivity());
	}

	/** Job 1: a higher version in the version file stops the countdown and asks; cancel routes on, OK opens the apk. */
	@Test
	public void updateDialogHoldsSplashUntilAnswered() throws Exception {
		// Port 0 lets the system pick a free loopback port; /version answers with lastVerCode 2
		// and an apk url on the same server.
		HttpServer version = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String apk = "http://127.0.0.1:" + version.getAddress().getPort() + "/app-2.apk";
		version.createContext("/version", ex -> {
			byte[] b = ("{\"lastVerCode\":2,\"verName\":\"2.0\",\"apkUrl\":\"" + apk + "\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		version.start();
		// The old value is kept so the finally block can put it back for other tests.
		String old = System.getProperty("vberhk.updateUrl");
		System.setProperty("vberhk.updateUrl", "http://127.0.0.1:" + version.getAddress().getPort() + "/version");
		try {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			BAlertDialog ask = updateDialog(start);
			assertEquals(start.getString(R.string.gotoupdate), ((TextView) ask.findViewById(R.id.tv_alert_message)).getText().toString());
			// Five seconds would normally end the countdown, so a splash still open here shows the
			// dialog is holding it.
			AppDriver.settle(5000);
			assertFalse("the countdown waits for the answer", start.isFinishing());
			ask.findViewById(R.id.no).performClick();
			assertTrue(start.isFinishing());
			assertEquals(LogRegisterActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

			// A fresh splash is needed because the first one has already finished; on this one the
			// OK button is tested.
			StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
			updateDialog(again).findViewById(R.id.ok).performClick();
			Intent view = shadowOf(again).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(apk, view.getDataString());
			assertTrue(again.isFinishing());
		} finally {
			System.setProperty("vberhk.updateUrl", old);
			version.stop(0);
		}
	}

	/** Job 2: LogRegister opens Login, and Register in mode 10. */
	@Test
	public void logRegisterOpensLoginAndRegister() {
		LogRegisterActivity lr = Robolectric.buildActivity(LogRegisterActivity.class).setup().get();
		assertEquals(lr.getString(R.string.app_name), ((TextView) lr.findViewById(R.id.titlebar_name)).getText().toString());
		lr.findViewById(R.id.btn_logreg_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(lr).getNextStartedActivity().getComponent().getClassName());
		lr.findViewById(R.id.btn_logreg_register).performClick();
		Intent reg = shadowOf(lr).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
		// Type 10 is the registration mode, as opposed to 11, which is used for password reset.
		assertEquals(10, reg.getIntExtra("type", 0));
	}

	/** Job 3: SMS code with countdown, agreement page, register → Login; the server holds the account. */
	@Test
	public void registerWithSmsCode() {
		RegisterActivity reg = register(10);
		String phone = freePhone();
		Button code = reg.findViewById(R.id.btn_register_yzm);
		type(reg, R.id.et_register_phone, phone);
		code.performClick();
		// Idling runs the first countdown tick, so the button reads 59s and is disabled before any
		// time passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("59s", code.getText().toString());
		assertFalse(code.isClickable());
		assertTrue(AppDriver.until(() -> server.sms.containsKey(phone)));
		// Each sms entry is an array: [0] is the type the app sent and [1] is the code, which is
		// typed back in later.
		assertEquals("10", server.sms.get(phone)[0]);
		// Advancing 1 s shows 58s; the further 58 s ends the countdown (59 s in all) and restores
		// the label and clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("58s", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertEquals(reg.getString(R.string.getyzm), code.getText().toString());
		assertTrue(code.isClickable());

		reg.findViewById(R.id.tv_register_zcxy).performClick();
		Intent web = shadowOf(reg).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(SoapHttpUtils.agreement_url + "en", web.getStringExtra("url"));
		assertEquals(reg.getString(R.string.agreement), web.getStringExtra("title"));

		type(reg, R.id.et_register_yzm, server.sms.get(phone)[1]);
		type(reg, R.id.et_register_psw, "abc123");
		type(reg, R.id.et_register_rpsw, "abc123");
		reg.findViewById(R.id.btn_register).performClick();
		assertTrue(AppDriver.until(reg::isFinishing));
		assertEquals("abc123", server.users.get(phone).password);
		assertEquals("Registered, please log in", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 3: a wrong phone, empty or unequal fields and an unticked agreement are refused before any call. */
	@Test
	public void registerRefusesBadInput() {
		RegisterActivity reg = register(10);
		String phone = freePhone();
		// Each refusal below is followed by fixing that field, so the next check in order is
		// reached: phone, then code, then password length, then match, then agreement.
		type(reg, R.id.et_register_phone, "1234567");
		reg.findViewById(R.id.btn_register_yzm).performClick();
		assertEquals(reg.getString(R.string.phonewrong), ShadowToast.getTextOfLatestToast());
		assertEquals(reg.getString(R.string.getyzm), ((Button) reg.findViewById(R.id.btn_register_yzm)).getText().toString());
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(reg.getString(R.string.phonewrong), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_phone, phone);
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(reg.getString(R.string.inputyzm), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_yzm, "123456");
		// Five characters are refused with the password hint, and six characters ("abc123") pass.
		type(reg, R.id.et_register_psw, "abc12");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(reg.getString(R.string.hint_register_password), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_psw, "abc123");
		type(reg, R.id.et_register_rpsw, "abc124");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(reg.getString(R.string.hint_Password_NotSame), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_rpsw, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_register_zcxy)).setChecked(false);
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(reg.getString(R.string.registerxy1), ShadowToast.getTextOfLatestToast());
		// The settle gives any stray request time to arrive, so the empty server maps prove that
		// nothing was sent.
		AppDriver.settle(200);
		assertFalse(reg.isFinishing());
		assertFalse(server.users.containsKey(phone));
		assertFalse(server.sms.containsKey(phone));
	}

	/** Job 4: forgot password (Register type 11): code of type 11, reset; the server holds the new password. */
	@Test
	public void forgotPasswordResets() {
		// newUser creates a server account whose ResID serves as the phone number.
		String phone = AppDriver.newUser().getResID();
		RegisterActivity reg = register(11);
		assertEquals(reg.getString(R.string.forgetpsw), ((TextView) reg.findViewById(R.id.titlebar_name)).getText().toString());
		// In type 11 the agreement row is hidden, so no agreement tick is needed before resetting.
		assertEquals(View.GONE, reg.findViewById(R.id.ll_register_zcxy).getVisibility());
		type(reg, R.id.et_register_phone, phone);
		reg.findViewById(R.id.btn_register_yzm).performClick();
		assertTrue(AppDriver.until(() -> "11".equals(server.sms.get(phone)[0])));
		type(reg, R.id.et_register_yzm, server.sms.get(phone)[1]);
		type(reg, R.id.et_register_psw, "newpw1");
		type(reg, R.id.et_register_rpsw, "newpw1");
		reg.findViewById(R.id.btn_register).performClick();
		assertTrue(AppDriver.until(reg::isFinishing));
		assertEquals("newpw1", server.users.get(phone).password);
		assertEquals("密碼已重設，請登錄", ShadowToast.getTextOfLatestToast());
	}

	/** Job 5: login with "remember", ticked from the start, saves account, Base64 password and LoginInfo, then Main; the next Login is filled in. */
	@Test
	public void loginRemembers() {
		// The test logs in with 123456; LocalData is cleared so that a non-null user later can
		// only come from this login.
		String phone = AppDriver.newUser().getResID();
		LocalData.getInstance().setUserInfo(null);
		LoginActivity log = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(log, R.id.et_log_phone, phone);
		type(log, R.id.et_log_psw, "123456");
		log.findViewById(R.id.btn_log).performClick();
		assertTrue(AppDriver.until(() -> LocalData.getInstance().getUserInfo() != null));
		String token = server.users.get(phone).token;
		assertEquals(token, LocalData.getInstance().getUserInfo().getToken());
		assertEquals(phone, PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "account", ""));
		// "MTIzNDU2" is the Base64 encoding of "123456".
		assertEquals("MTIzNDU2", PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "psw", ""));
		UserInfo saved = new Gson().fromJson(
				PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", ""), UserInfo.class);
		assertEquals(token, saved.getToken());
		AppDriver.settle(400);
		assertTrue(log.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());

		// A new Login screen is filled in from the saved account and password, with remember
		// ticked.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, ((EditText) again.findViewById(R.id.et_log_phone)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.et_log_psw)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_log_remenber)).isChecked());
		again.findViewById(R.id.tv_log_forget).performClick();
		assertEquals(11, shadowOf(again).getNextStartedActivity().getIntExtra("type", 0));
	}

	/**
	 * Builds RegisterActivity with the given type extra, 10 for register or 11 for reset.
	 */
	private static RegisterActivity register(int type) {
		return Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("type", type)).setup().get();
	}

	/**
	 * Builds "8" followed by a number from 1000000 to 9999999, e.g. random 0.5 gives
	 * 1000000+4500000, so "85500000"; it retries while the server already has that phone.
	 */
	private String freePhone() {
		String phone;
		do {
			phone = "8" + (1000000 + (int) (Math.random() * 9000000));
		} while (server.users.containsKey(phone));
		return phone;
	}


	private static BAlertDialog updateDialog(Activity on) {
		// A one-element array lets the lambda store its find; if several dialogs match, the last
		// one in the shown list is kept.
		BAlertDialog[] found = new BAlertDialog[1];
		assertTrue(AppDriver.until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// The owner check skips a dialog left over from an earlier splash in the same
				// test.
				if (d instanceof BAlertDialog && d.isShowing() && owner(d) == on) {
					found[0] = (BAlertDialog) d;
				}
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/**
	 * Unwraps ContextWrapper layers until an Activity is reached; if the chain ends at a context
	 * that is not an Activity, the cast throws ClassCastException.
	 */
	private static Activity owner(Dialog d) {
		Context c = d.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return (Activity) c;
	}
}
