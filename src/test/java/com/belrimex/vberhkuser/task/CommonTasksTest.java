/*
 * Robolectric tests that run CommonTasks requests through AppDriver's user and server helpers and
 * check how the reply code steers the result. A success delivers the parsed data to the callback
 * and closes the host's loading dialog. An error code only toasts the server's message. A stale
 * token toasts the expiry message and, unless the caller opts out, clears the stored user and
 * login info, finishes the host and opens LogRegisterActivity. AppDriver.until waits for each
 * condition, because replies arrive asynchronously.
 */
package com.belrimex.vberhkuser.task;

import static com.belrimex.AppDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belrimex.AppDriver;
import com.belrimex.base.BaseConstants;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.LogRegisterActivity;
import com.belrimex.vberhkuser.app.LoginActivity;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.SystemParamInfo;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.reflect.TypeToken;

@RunWith(RobolectricTestRunner.class)
public class CommonTasksTest {

	/** CommonTasks: "00" hands the data on (with the success toast); another code only shows the message. */
	@Test
	public void successAndOtherCodes() {
		// A fresh user whose ResID and Token fill the request maps below.
		UserInfo u = AppDriver.newUser();
		LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A one-element array, so the lambdas can record what the callback received.
		Object[] got = { null };
		new CommonTasks(true, host, "GetSystemPara", new TypeToken<DataResult<SystemParamInfo>>() {
		}.getType(), map("ResID", u.getResID(), "Token", u.getToken())).setCallBack(d -> got[0] = d).showSuccessToast().execute();
		// Checked straight after execute: the dialog stays up while the request runs and is closed
		// once the data arrives.
		assertTrue(host.getlDialog().isShowing());
		assertTrue(AppDriver.until(() -> got[0] != null));
		// The callback gets the unwrapped SystemParamInfo, not the DataResult around it, so the
		// cast holds.
		assertEquals("4", ((SystemParamInfo) got[0]).getOrderRentlong());
		assertFalse(host.getlDialog().isShowing());

		got[0] = null;
		// A wrong password makes the server reply with a non-success code, so the callback must
		// stay uncalled and the host must stay open.
		new CommonTasks(false, host, "UserLogin", new TypeToken<DataResult<UserInfo>>() {
		}.getType(), map("ResID", u.getResID(), "Password", "wrong1", "PrivateKey", SoapHttpUtils.PrivateKey, "Language", "en"))
				.setCallBack(d -> got[0] = "called").execute();
		assertTrue(AppDriver.until(() -> "Wrong phone number or password".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(got[0]);
		assertFalse(host.isFinishing());
	}

	/** CommonTasks "01": a stale token ends the session (BaseApplication.reLogin → LogRegister) unless the caller opts out. */
	@Test
	public void staleTokenLogsOut() {
		UserInfo u = AppDriver.newUser();
		// Stores a login record so the logout path has something to clear, which the last checks
		// verify.
		PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", "{\"ResID\":\"" + u.getResID() + "\"}");
		// A second login for the same user replaces its token, so u's token is stale for both
		// calls below.
		AppDriver.call("UserLogin", "ResID", u.getResID(), "Password", "123456", "PrivateKey", SoapHttpUtils.PrivateKey);
		LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
		HashMap<String, String> stale = map("ResID", u.getResID(), "Token", u.getToken(), "Language", "en");
		String expired = "Your login has expired, please log in again";

		// With tokenDontCare, the expiry only shows a toast; the host and the stored user are left
		// alone.
		new CommonTasks(false, host, "GetSystemPara", new TypeToken<DataResult<SystemParamInfo>>() {
		}.getType(), stale).tokenDontCare().execute();
		assertTrue(AppDriver.until(() -> expired.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(host.isFinishing());
		assertEquals(u, LocalData.getInstance().getUserInfo());

		// Clears the earlier toast, so the wait below sees only this call's toast.
		ShadowToast.reset();
		// Without the opt-out, the session ends: the host finishes, LocalData loses the user,
		// LoginInfo is emptied and LogRegisterActivity is started next.
		new CommonTasks(false, host, "GetSystemPara", new TypeToken<DataResult<SystemParamInfo>>() {
		}.getType(), stale).execute();
		assertTrue(AppDriver.until(() -> expired.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(host.isFinishing());
		assertNull(LocalData.getInstance().getUserInfo());
		assertEquals("", PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo", "x"));
		assertEquals(LogRegisterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

}
