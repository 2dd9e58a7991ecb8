package com.belrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.util.net.NetUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.reflect.TypeToken;

import stubserver.BackendServer;

/**
 * Runs the app as Android would under Robolectric: the stand-in server on a free loopback
 * port with the settings pointed at it, the main looper and the app's own threads let run,
 * and the screen that an activity starts built in its turn.
 */
public final class AppDriver {
	public static BackendServer server;

	/**
	 * Starts the stand-in server once per class loader, and points the settings at it on every
	 * call (another Robolectric sandbox may have pointed them at its own).
	 */
	public static synchronized BackendServer startServer() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("vberhk.host", "127.0.0.1");
		System.setProperty("vberhk.port", "" + server.getPort());
		System.setProperty("vberhk.updateUrl", "http://127.0.0.1:" + server.getPort() + "/version");
		return server;
	}

	/** The key/value pairs as the parameter map that the app's calls take. */
	public static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Calls a server method through the app's own NetUtils with the given key/value pairs. */
	public static DataResult<?> call(String method, String... keysAndValues) {
		return (DataResult<?>) NetUtils.getData(method, new TypeToken<DataResult<Object>>() {
		}.getType(), map(keysAndValues), true);
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into an EditText of the screen. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A new account (password 123456), registered with its SMS code and logged in through the
	 * app's own calls, then set as the logged-in user as LoginActivity does.
	 */
	public static UserInfo newUser() {
		startServer();
		String phone = "9" + (1000000 + new Random().nextInt(9000000));
		call("GetPhoneCheckCode", "ResID", phone, "CodeType", "10", "PrivateKey", SoapHttpUtils.PrivateKey, "Language", "zh_hk");
		call("UserRegister", "ResID", phone, "PhoneCode", server.sms.get(phone)[1], "Password", "123456", "ReferCode", "",
				"PrivateKey", SoapHttpUtils.PrivateKey, "Language", "zh_hk");
		HashMap<String, String> map = new HashMap<>();
		map.put("ResID", phone);
		map.put("Password", "123456");
		map.put("PushID", JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
		map.put("PrivateKey", SoapHttpUtils.PrivateKey);
		map.put("Language", "zh_hk");
		@SuppressWarnings("unchecked")
		DataResult<UserInfo> login = (DataResult<UserInfo>) NetUtils.getData("UserLogin", new TypeToken<DataResult<UserInfo>>() {
		}.getType(), map, true);
		LocalData.getInstance().setUserInfo(login.getData());
		return login.getData();
	}

	/** Lets ms of main-looper time pass, giving background threads real time to answer. */
	public static void settle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper (without moving its clock) until the condition holds; false after 10 s. */
	public static boolean until(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(10);
		}
		return false;
	}

	/** Builds and shows the screen that the given one started last, or returns null. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
