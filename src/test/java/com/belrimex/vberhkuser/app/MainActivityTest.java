/*
 * Checks the main screen against AppDriver's stub server: startup loading, ad clicks, the four
 * menu entries, the call dialog and the double back press that exits. Startup state is cleared
 * first, so the wait shows the screen reloading system parameters, location, ads and language.
 * exitStatus traps System.exit with a temporary SecurityManager, so the final back press can be
 * tested without ending the JVM.
 */
package com.belrimex.vberhkuser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belrimex.AppDriver;
import com.belrimex.base.BaseConstants;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.order.OrderAPlaneActivity;
import com.belrimex.vberhkuser.app.order.OrderBDayHireActivity;
import com.belrimex.vberhkuser.app.order.OrderCOnekeyActivity;
import com.belrimex.vberhkuser.bean.CityInfo;
import com.belrimex.vberhkuser.bean.LocalData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Job 6: language, system parameters, location, ads (click → Web), cities, call dialog, the four menus, back twice exits. */
	@Test
	public void mainScreen() {
		String phone = AppDriver.newUser().getResID();
		// Clearing system parameters and latitude means the values checked below must come from
		// this screen's own loading.
		LocalData.getInstance().setSystemParam(null);
		BaseConstants.lat = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup ads = main.findViewById(R.id.ssv_main);
		// The screen is ready when all three ads are shown, system parameters are stored, and the
		// server has recorded the user's language as "en".
		assertTrue(AppDriver.until(() -> ads.getChildCount() == 3 && LocalData.getInstance().getSystemParamInfo() != null
				&& AppDriver.server.users.get(phone).lang.equals("en")));
		assertEquals(22.2819, BaseConstants.lat, 1e-9);
		assertEquals(114.1582, BaseConstants.lng, 1e-9);

		// Clicking the first ad opens WebActivity at the server url followed by "price".
		ads.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(SoapHttpUtils.url + "price", web.getStringExtra("url"));

		// The click is repeated inside until because the cities may not be loaded yet; peek leaves
		// the intent in place so the next line can read it.
		assertTrue(AppDriver.until(() -> {
			main.findViewById(R.id.tv_main_plane).performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		}));
		Intent plane = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderAPlaneActivity.class.getName(), plane.getComponent().getClassName());
		// The city list passes to the order screen as a serializable extra: two cities, the first
		// Hong Kong with two airports.
		@SuppressWarnings("unchecked")
		ArrayList<CityInfo> cities = (ArrayList<CityInfo>) plane.getSerializableExtra("cityList");
		assertEquals(2, cities.size());
		assertEquals("Hong Kong", cities.get(0).getEnName());
		assertEquals(2, cities.get(0).getAirList().size());
		main.findViewById(R.id.tv_main_rizu).performClick();
		Intent hire = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderBDayHireActivity.class.getName(), hire.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) hire.getSerializableExtra("cityList")).size());
		main.findViewById(R.id.tv_main_taxi).performClick();
		assertEquals(OrderCOnekeyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.tv_main_user).performClick();
		assertEquals(MyCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.tv_main_kefu).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.call), ((TextView) call.findViewById(R.id.tv_alert_title)).getText().toString());
		assertEquals(BaseConstants.ser_telephone, ((TextView) call.findViewById(R.id.call1)).getText().toString());
		// call2 starts an ACTION_CALL intent that dials ser_telephone1 with the +852 prefix, while
		// call1 shows ser_telephone.
		call.findViewById(R.id.call2).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:+852" + BaseConstants.ser_telephone1, dial.getDataString());

		// The first back press is consumed and shows the exit toast without finishing; the second
		// press finishes the screen and exits with status 0.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertEquals(0, exitStatus(() -> main.onKeyUp(KeyEvent.KEYCODE_BACK, back)));
		assertTrue(main.isFinishing());
	}

	/** Runs the action with System.exit trapped; returns the status it exited with. */
	@SuppressWarnings("removal")
	private static int exitStatus(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// Stays -1 unless checkExit is reached.
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission lets setting the manager and everything else the action
			// does go ahead.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			action.run();
			fail("no exit");
		} catch (SecurityException e) {
			return status[0];
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}
}
