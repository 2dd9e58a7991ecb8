package com.belrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.BackendServer;

/**
 * Runs the app as Android would under Robolectric: the stand-in server on a free loopback
 * port with the settings pointed at it, the main looper and the app's own threads let run,
 * and the screen that an activity starts built in its turn.
 */
public final class AppDriver {
	public static BackendServer server;

	/** Starts the stand-in server once per class loader and points the settings at it. */
	public static synchronized BackendServer startServer() {
		if (server == null) {
			server = BackendServer.start(0);
			String base = "http://127.0.0.1:" + server.getPort() + "/";
			System.setProperty("vberhk.host", "127.0.0.1");
			System.setProperty("vberhk.port", "" + server.getPort());
			System.setProperty("vberhk.updateUrl", base + "version");
		}
		return server;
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
