/*
 * Drives the account screens with Robolectric against AppDriver's stub server: My centre, My info,
 * Change password and Settings. Each test logs in a new user first, and checks server state,
 * LocalData, saved preferences, toasts and started activities. Screens load data asynchronously,
 * so results are awaited with AppDriver.until before they are checked.
 */
package com.belrimex.vberhkuser.app;

import static com.belrimex.AppDriver.text;
import static com.belrimex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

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
import com.belrimex.util.PreferencesUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.order.MyOrdersActivity;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * Replaced before each test by a newly registered user, whose ResID is also its phone number.
	 */
	private UserInfo user;

	@Before
	public void setUp() {
		user = AppDriver.newUser();
	}

	/** Job 16: My centre shows the user, the voucher and card counts, and opens its sub-screens. */
	@Test
	public void myCentreShowsUserAndCountsAndLinks() {
		// The voucher call runs before the screen opens, so the counts the screen loads already
		// include it.
		AppDriver.call("GetVoucherByCode", "ResID", user.getResID(), "Token", user.getToken(), "Code", "SPRING30");
		MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		assertTrue(AppDriver.until(() -> text(a, R.id.tv_my_cardcount).equals("2") && text(a, R.id.tv_my_billcount).equals("1")));
		// The name and phone fields both show the ResID, because a new user has no other name.
		assertEquals(user.getResID(), text(a, R.id.tv_my_name));
		assertEquals(user.getResID(), text(a, R.id.tv_my_phone));
		// links and screens are parallel arrays: clicking links[i] must start screens[i];
		// getNextStartedActivity removes each intent, so every loop step checks only its own
		// start.
		int[] links = { R.id.rl_my_info, R.id.ll_my_card, R.id.ll_my_bill, R.id.tv_my_order, R.id.tv_my_invoice, R.id.tv_my_feedback, R.id.tv_my_set };
		Class<?>[] screens = { MyInfoActivity.class, MyBankCardActivity.class, MyBillActivity.class, MyOrdersActivity.class,
				MyInvoiceActivity.class, FeedBackActivity.class, SetActivity.class };
		for (int i = 0; i < links.length; i++) {
			a.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// This link only shows the nofunction toast and starts nothing.
		a.findViewById(R.id.tv_my_request).performClick();
		assertEquals(a.getString(R.string.nofunction), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Job 16, stale token: My centre's calls answered "01" send the user to log in again, once. */
	@Test
	public void myCentreWithStaleTokenLogsInAgain() {
		// Changing the server-side token makes the screen's calls fail as a stale login.
		AppDriver.server.users.get(user.getResID()).token = "elsewhere";
		MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		assertTrue(AppDriver.until(() -> LocalData.getInstance().getUserInfo() == null));
		// Gives the remaining calls time to finish, so a second login screen would be started and
		// counted if one were sent.
		AppDriver.settle(500);
		assertEquals("登錄已失效，請重新登錄", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		int started = 0;
		// Drains every started intent; all must be the login screen, and there must be exactly one
		// even though more than one call failed.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			assertEquals(LogRegisterActivity.class.getName(), i.getComponent().getClassName());
			started++;
		}
		assertEquals(1, started);
	}

	/** Job 17: My info saves the edits on the server, in LocalData and in the remembered login; a bad phone is refused. */
	@Test
	public void myInfoSavesEdits() {
		// Stores an empty remembered login so the screen has one to update.
		PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", "{}");
		MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertEquals(user.getResID(), ((EditText) a.findViewById(R.id.et_myinfo_phone)).getText().toString());
		// Three digits fail the eight-digit phone rule, so the save is refused with a toast.
		type(a, R.id.et_myinfo_phone, "123");
		a.findViewById(R.id.btn_myinfo).performClick();
		assertEquals(a.getString(R.string.phonewrong), ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_myinfo_nickname, "Amy Lee");
		type(a, R.id.et_myinfo_phone, "98765432");
		type(a, R.id.et_myinfo_email, "amy@example.com");
		a.findViewById(R.id.rb_myinfo_women).performClick();
		a.findViewById(R.id.btn_myinfo).performClick();
		assertTrue(AppDriver.until(a::isFinishing));
		BackendServer.User u = AppDriver.server.users.get(user.getResID());
		// The four server fields are joined with | so one assertion checks them all; the women
		// button gives sex "0".
		assertEquals("Amy Lee|98765432|amy@example.com|0", u.nikeName + "|" + u.phone + "|" + u.email + "|" + u.sex);
		UserInfo local = LocalData.getInstance().getUserInfo();
		assertEquals("Amy Lee|0", local.getNikeName() + "|" + local.getSex());
		// The remembered login JSON now contains the new e-mail address.
		assertTrue(PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", "").contains("amy@example.com"));
	}

	/** Job 18: Change password refuses empty, short, unequal and wrong input, then the server holds the new one and the user logs in again. */
	@Test
	public void changePassword() {
		ChangePswActivity a = Robolectric.buildActivity(ChangePswActivity.class).setup().get();
		// Each row holds old, new and repeated password, then the name of the string resource the
		// toast must show; the rows cover empty old, empty new, five-character new, empty repeat
		// and a mismatch.
		String[][] refused = { { "", "", "", "hint_oldpsw" }, { "123456", "", "", "hint_Passwordnew" }, { "123456", "12345", "12345", "hint_register_password" },
				{ "123456", "654321", "", "hint_Passwordrnew" }, { "123456", "654321", "654322", "hint_Password_NotSame" } };
		for (String[] r : refused) {
			fill(a, r[0], r[1], r[2]);
			// The resource is looked up by name; r[3] also becomes the failure message, so a
			// failure names its row.
			assertEquals(r[3], a.getString(a.getResources().getIdentifier(r[3], "string", a.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
		// A wrong old password passes the local checks and is refused by the server with its own
		// message.
		fill(a, "999999", "654321", "654321");
		assertTrue(AppDriver.until(() -> "舊密碼錯誤".equals(ShadowToast.getTextOfLatestToast())));
		fill(a, "123456", "654321", "654321");
		// A successful change shows a BAlertDialog, and the server already holds the new password
		// before ok is tapped.
		assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof BAlertDialog));
		assertEquals("654321", AppDriver.server.users.get(user.getResID()).password);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(LogRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(LocalData.getInstance().getUserInfo());
	}

	/** Job 23: Settings opens help and agreement pages, About us and Change password, and logs out behind its dialog. */
	@Test
	public void settingsLinksAndLogout() {
		PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", "{}");
		SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
		// The expected page suffix is "en" for an English locale and "zh_hk" for any other.
		String lang = a.getResources().getConfiguration().locale.getLanguage().equals("en") ? "en" : "zh_hk";
		a.findViewById(R.id.tv_set_help).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// Class name, url and title are concatenated, so one assertion compares all three.
		assertEquals(WebActivity.class.getName() + SoapHttpUtils.help_url + lang + a.getString(R.string.help),
				i.getComponent().getClassName() + i.getStringExtra("url") + i.getStringExtra("title"));
		a.findViewById(R.id.tv_set_agreement).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(SoapHttpUtils.agreement_url + lang + a.getString(R.string.agreement), i.getStringExtra("url") + i.getStringExtra("title"));
		a.findViewById(R.id.tv_set_aboutus).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tv_set_changepsw).performClick();
		assertEquals(ChangePswActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The first logout is cancelled with no: the dialog closes and the screen stays open.
		a.findViewById(R.id.btn_set_logout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.no).performClick();
		assertFalse(d.isShowing() || a.isFinishing());
		a.findViewById(R.id.btn_set_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(LogRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertNull(LocalData.getInstance().getUserInfo());
		// The default "x" shows the remembered login was set to an empty string, not removed.
		assertEquals("", PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", "x"));
	}

	/**
	 * Types into the three password fields and taps submit, so each call triggers one validation
	 * or one server request.
	 */
	private static void fill(ChangePswActivity a, String old, String now, String again) {
		type(a, R.id.et_change_old, old);
		type(a, R.id.et_change_new, now);
		type(a, R.id.et_change_rnew, again);
		a.findViewById(R.id.btn_changepsw).performClick();
	}


}
