package com.example.pridetro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lenderstub.LenderServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for the tests and the start: runs the backend stand-in, launches activities the
 * way the system does when the app starts one, runs the main looper while Volley answers, and types,
 * taps and reads as a user would.
 */
public class AppDriver {

	private static boolean resolved;

	/**
	 * Starts the backend stand-in and resolves the app's host names once through stubs/hosts. The app
	 * restarts each Volley queue right after adding its request, which interrupts the dispatcher that
	 * took it; an interrupted thread can't read the hosts file, so the names are resolved here and kept
	 * (-Dsun.net.inetaddr.ttl=-1 in pom.xml).
	 */
	public static LenderServer backend() {
		LenderServer server = LenderServer.start();
		if (!resolved) {
			try {
				for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
					String[] fields = line.trim().split("\\s+");
					if (!line.startsWith("#") && fields.length > 1) {
						InetAddress.getByName(fields[1]);
					}
				}
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			resolved = true;
		}
		return server;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the manifest's launcher activity with the launcher's intent and follows what it starts. */
	public static Activity start() {
		backend();
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull("no launcher activity", launch);
		Activity welcome = launch(launch);
		return next(welcome);
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the activity that the app asked for last. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started after " + from.getClass().getSimpleName(), intent);
		return launch(intent);
	}

	/** Runs the main looper until the condition holds (Volley answers on other threads). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs what is due on the main looper, letting its clock go on a frame so that layouts happen. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view to tap", view);
		view.performClick();
		idle();
	}

	/** Taps the first shown view whose text is the given one. */
	public static void tapText(Activity activity, String text) {
		for (TextView view : texts(activity.getWindow().getDecorView())) {
			if (text.equals(view.getText().toString())) {
				view.performClick();
				idle();
				return;
			}
		}
		fail("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + shownTexts(activity));
	}

	/** The texts of the views shown on the screen, in layout order. */
	public static List<String> shownTexts(Activity activity) {
		List<String> shown = new ArrayList<String>();
		for (TextView view : texts(activity.getWindow().getDecorView())) {
			String text = view.getText().toString().trim();
			if (text.length() > 0 && view.isShown()) {
				shown.add(text);
			}
		}
		return shown;
	}

	private static List<TextView> texts(View root) {
		List<TextView> found = new ArrayList<TextView>();
		if (root instanceof TextView) {
			found.add((TextView) root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(texts(group.getChildAt(i)));
			}
		}
		return found;
	}

	/** Draws a gesture through the points (0-8, row by row) on the 3x3 pad. */
	public static void drawGesture(View pad, int... points) {
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(event(pad, action, points[i], time));
		}
		pad.dispatchTouchEvent(event(pad, MotionEvent.ACTION_UP, points[points.length - 1], time));
		idle();
	}

	private static MotionEvent event(View pad, int action, int point, long time) {
		float x = pad.getWidth() * (2 * (point % 3) + 1) / 6f;
		float y = pad.getHeight() * (2 * (point / 3) + 1) / 6f;
		return MotionEvent.obtain(time, time, action, x, y, 0);
	}

	/** The message of the dialog shown last (null when none is showing). */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
