package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belrimex.base.BaseConstants;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the JPush client (push service). After init it asks the stand-in server for the
 * pushes queued for this install (GET /push?id=registration id, at the settings
 * vberhk.host/vberhk.port) about once a second, and hands each to the app as JPush does with a
 * custom message: a broadcast to the app's package with ACTION_MESSAGE_RECEIVED, the push JSON and
 * a notification id. stopPush stops the delivery, resumePush restarts it.
 */
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static volatile Thread poller;
	private static int notificationId;

	/** Starts afresh, so a new Application (as in each test) never keeps an old one's poller. */
	public static void init(Context context) {
		stopPush(context);
		resumePush(context);
	}

	public static synchronized void stopPush(Context context) {
		Thread t = poller;
		poller = null;
		if (t != null) {
			t.interrupt();
		}
	}

	public static synchronized void resumePush(Context context) {
		if (poller != null) {
			return;
		}
		final Context app = context.getApplicationContext();
		final String id = getRegistrationID(app);
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				poll(app, id);
			}
		}, "JPush");
		poller.setDaemon(true);
		poller.start();
	}

	// JPush counts the app's use here; nothing to do for the stand-in
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void clearNotificationById(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}

	/** Made once per install and kept in the app's preferences. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	private static void poll(final Context app, String id) {
		final Thread self = Thread.currentThread();
		Handler main = new Handler(Looper.getMainLooper());
		while (poller == self) {
			try {
				String host = System.getProperty("vberhk.host", BaseConstants.HostIp);
				int port = Integer.getInteger("vberhk.port", BaseConstants.HostPort);
				HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port
						+ "/push?id=" + URLEncoder.encode(id, "UTF-8")).openConnection();
				c.setConnectTimeout(3000);
				c.setReadTimeout(5000);
				try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
					for (JsonElement push : JsonParser.parseReader(in).getAsJsonArray()) {
						final String msg = push.toString();
						main.post(new Runnable() {
							@Override
							public void run() {
								if (poller == self) {
									app.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED)
											.setPackage(app.getPackageName())
											.putExtra(EXTRA_MESSAGE, msg)
											.putExtra(EXTRA_NOTIFICATION_ID, ++notificationId));
								}
							}
						});
					}
				}
			} catch (Exception e) {
				// server not reachable or no answer: ask again next time
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
