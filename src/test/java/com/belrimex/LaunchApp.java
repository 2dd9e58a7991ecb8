/*
 * Runs the launch as a single JUnit test, so main and the Maven test phase go through the same
 * Robolectric runner. The @BeforeClass method starts the server and sets its address before launch
 * builds any activity; launch then waits on the launcher, builds the screen it started, and texts
 * walks that screen's views.
 */
package com.belrimex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the stand-in server on a free loopback port, then the launcher activity
 * of the manifest as Android would start it; after the splash it prints the screen that shows,
 * with its visible texts, and saves a PNG of it to target/launch.png.
 * Run: mvn -q test-compile exec:exec@launch  (or mvn test -Dtest=LaunchApp)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	public static void main(String[] args) {
		// JUnitCore honours @RunWith, so main gets the same Robolectric sandbox as a Maven test
		// run.
		Result result = JUnitCore.runClasses(LaunchApp.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.out.println("LaunchApp: " + (result.wasSuccessful() ? "OK" : "FAILED"));
		// Robolectric leaves non-daemon threads behind
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@BeforeClass
	public static void server() {
		// startServer also sets the host, port and update address properties, which must be in
		// place before the app starts in launch.
		System.out.println("Stand-in server on port " + AppDriver.startServer().getPort());
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Application: " + app.getClass().getName() + ", launcher: " + cls.getName());
		// Up to 200 rounds of 100 ms of looper time, about 20 seconds, or less once the splash
		// calls finish.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			AppDriver.settle(100);
		}
		// next returns null when the launcher started nothing, and the launcher itself is then
		// captured.
		Activity shown = AppDriver.next(activity);
		if (shown == null) {
			shown = activity;
		}
		// Half a second more for the new screen's own background loads.
		AppDriver.settle(500);
		View root = shown.getWindow().getDecorView();
		System.out.println("Screen: " + shown.getClass().getName());
		texts(root);
		// Sized to the laid-out decor view; native graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/launch.png").getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screenshot: " + out);
	}

	private static void texts(View v) {
		// Only views that are shown and hold text print; EditText is a TextView, so filled inputs
		// print too.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  \"" + ((TextView) v).getText() + "\"");
		}
		// Depth first, each parent before its children, children in their order.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
