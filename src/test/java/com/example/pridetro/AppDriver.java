package com.example.pridetro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.android.volley.NetworkDispatcher;

import lenderstub.LenderServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for the tests and the start: runs the backend stand-in, launches activities the
 * way the system does when the app starts one, runs the main looper while Volley answers, and types,
 * taps and reads as a user would.
 */
public class AppDriver {

	/**
	 * Set after the first full pass over the hosts file; later calls only start the server.
	 */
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
				// When jdk.net.hosts.file is unset, Paths.get gets null and throws.
				for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
					String[] fields = line.trim().split("\\s+");
					// Comment lines and lines with fewer than two fields are skipped; a blank line
					// splits into a single empty field. Only the first name after the address is
					// resolved.
					if (!line.startsWith("#") && fields.length > 1) {
						InetAddress.getByName(fields[1]);
					}
				}
			} catch (IOException e) {
				// If the file can't be read, the test fails at once instead of running with names
				// unresolved.
				throw new AssertionError(e);
			}
			resolved = true;
		}
		return server;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The activities of the task, bottom first, as the system keeps them. */
	private static final List<ActivityController<? extends Activity>> task = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents of other apps (camera, gallery, contacts, SMS, browser) that the app started. */
	public static final List<Intent> outside = new ArrayList<Intent>();

	/** Launches the manifest's launcher activity with the launcher's intent and follows what it starts. */
	public static Activity start() {
		backend();
		// Cleared so that activities and outside intents from an earlier start in the same run do
		// not count.
		task.clear();
		outside.clear();
		// 设备的SD卡已挂载
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull("no launcher activity", launch);
		task.add(create(launch));
		return settle();
	}

	private static ActivityController<? extends Activity> create(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume and makes it visible.
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Does what the system does after the app acted: starts the activities it asked for on top (the one
	 * below pauses and stops), removes the ones that finished and resumes the one that comes back.
	 * Returns the activity on top.
	 */
	public static Activity settle() {
		// Runs what is due first, so that activities the app has just asked for are queued.
		idle();
		boolean changed = true;
		while (changed) {
			changed = false;
			// One started intent is taken per pass; the loop goes on while any pass changed
			// something.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				changed = true;
				// An intent without a component is for another app. It is kept for the test to
				// answer and never launched.
				if (intent.getComponent() == null) {
					outside.add(intent);
					continue;
				}
				ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
				// The system's order: the one below pauses before the new one is created and stops
				// only after it has resumed. One that is already finishing is left to the scan
				// below.
				if (below != null && !below.get().isFinishing()) {
					below.pause();
				}
				task.add(create(intent));
				if (below != null && !below.get().isFinishing()) {
					below.stop();
				}
			}
			// Walks from the top down, so removing index i does not shift the entries still to
			// visit.
			for (int i = task.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> controller = task.get(i);
				if (controller.get().isFinishing()) {
					changed = true;
					boolean top = i == task.size() - 1;
					task.remove(i);
					// Only a finishing top brings the one below back. That one resumes before the
					// finished one stops and is destroyed.
					if (top) {
						controller.pause();
						if (!task.isEmpty()) {
							task.get(task.size() - 1).restart().start().resume();
						}
					}
					controller.stop().destroy();
				}
			}
			idle();
		}
		// Null when every activity has finished.
		return task.isEmpty() ? null : task.get(task.size() - 1).get();
	}

	/** Presses the back key on the activity on top. */
	public static Activity back() {
		top().onBackPressed();
		return settle();
	}

	/** The screen goes off and on again: the activity on top stops, then starts and resumes. */
	public static void screenOffAndOn() {
		// Only the top activity goes through it; the ones below are already stopped.
		ActivityController<? extends Activity> controller = task.get(task.size() - 1);
		controller.pause().stop();
		controller.restart().start().resume();
		idle();
	}

	public static Activity top() {
		return task.get(task.size() - 1).get();
	}

	/** Runs the main looper until the condition holds (Volley answers on other threads). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// A wall-clock limit of 15 seconds, since answers come from real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The message carries the texts and the dialog on screen, to show where the app
				// stood.
				fail("timed out waiting for " + what + (task.isEmpty() ? "" : "; shown: " + shownTexts(top()) + " " + dialogMessage()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static Canvas display;

	/**
	 * Runs what is due on the main looper, letting its clock go on a frame so that layouts happen, and
	 * draws the screen as the display does (scrolls and page flips move on while views are drawn).
	 */
	public static void idle() {
		// The paused looper's clock moves 20 ms, a little over one 60 Hz frame. Delayed posts due
		// by then run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		if (!task.isEmpty()) {
			View screen = top().getWindow().getDecorView();
			// An undrawn decor view has zero size, and a bitmap can't be made with a zero side.
			if (screen.getWidth() > 0 && screen.getHeight() > 0) {
				// The canvas is made again only when the screen size changes.
				if (display == null || display.getWidth() != screen.getWidth() || display.getHeight() != screen.getHeight()) {
					display = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
				}
				screen.draw(display);
			}
		}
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

	/** The texts of the views shown on the screen, in layout order. */
	public static List<String> shownTexts(Activity activity) {
		List<String> shown = new ArrayList<String>();
		for (TextView view : texts(activity.getWindow().getDecorView())) {
			String text = view.getText().toString().trim();
			// Empty texts and views under hidden parents are left out.
			if (text.length() > 0 && view.isShown()) {
				shown.add(text);
			}
		}
		return shown;
	}

	private static List<TextView> texts(View root) {
		List<TextView> found = new ArrayList<TextView>();
		// Depth first, each parent before its children, which gives layout order.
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

	/** The list shown on the screen (the page of a pager that is in front). */
	public static ListView shownList(Activity activity) {
		return shown(activity.getWindow().getDecorView(), ListView.class);
	}

	/** The first view of that type that shows on the screen (not hidden, not scrolled away). */
	public static <T extends View> T shown(View root, Class<T> type) {
		// getGlobalVisibleRect is false for a view clipped entirely off screen, such as a pager
		// page not in front.
		if (type.isInstance(root) && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = shown(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the title bar's progress bar, shown while a request runs, is gone again. */
	public static void waitForAnswer(Activity activity) {
		waitUntil("the answer", () -> !activity.findViewById(R.id.title_progressbar).isShown());
	}

	/** Waits until every request in the app's queue has had its answer delivered. */
	public static void waitForRequests(Activity activity) {
		waitUntil("the requests", () -> {
			boolean[] pending = {false};
			// The filter returns false for every request still queued, so nothing is cancelled; it
			// only records that one is there.
			MyApplication.getRequestQueue(activity).cancelAll(request -> {
				pending[0] = true;
				return false;
			});
			return !pending[0];
		});
	}

	/** Volley's network dispatcher threads alive in this process (every test's app adds its own). */
	public static long dispatchers() {
		// Counts every live dispatcher in the process, so queues from earlier tests add to the
		// number.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
	}

	/** Taps a row of the list on the screen, as a user does once the list shows it. */
	public static void tapRow(Activity activity, int position) {
		ListView list = shownList(activity);
		// The click carries no row view; the position has to be within the adapter.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Draws a gesture through the points (0-8, row by row) on the 3x3 pad. */
	public static void drawGesture(View pad, int... points) {
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(event(pad, action, points[i], time));
		}
		// The lift repeats the last point; an empty point list throws here.
		pad.dispatchTouchEvent(event(pad, MotionEvent.ACTION_UP, points[points.length - 1], time));
		idle();
	}

	private static MotionEvent event(View pad, int action, int point, long time) {
		// Each point is the centre of its cell, with column point % 3 and row point / 3. Point 5
		// on a 600 x 300 pad: x = 600 * 5 / 6 = 500, y = 300 * 3 / 6 = 150.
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

	/** Taps the button of the dialog shown last that has the given text. */
	public static void tapDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		for (TextView view : texts(dialog.getWindow().getDecorView())) {
			// The first view in layout order whose whole text matches is clicked, button or not.
			if (text.equals(view.getText().toString())) {
				view.performClick();
				idle();
				return;
			}
		}
		fail("no \"" + text + "\" in the dialog");
	}

	/**
	 * Answers the photo dialog that was just shown as the user and the camera do: 拍照, then the camera
	 * writes a picture where it was asked to and hands the activity its result.
	 */
	public static void takePhoto(Activity activity) {
		tapDialog("拍照");
		settle();
		Intent camera = outside.get(outside.size() - 1);
		// The file has to exist before the result arrives; the result carries no data.
		picture(new File(Constant.CAMERA_TEMP_FILE));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	/**
	 * Answers the photo dialog that was just shown as the user and the gallery do: 从相册选择, then the
	 * gallery hands back a picture that the media store keeps at that file (null: the store has no path).
	 */
	public static void pickPhoto(Activity activity, File photo) {
		tapDialog("从相册选择");
		settle();
		Intent gallery = outside.get(outside.size() - 1);
		if (photo != null) {
			picture(photo);
		}
		Intent picked = new Intent().setData(DeviceGallery.install(photo == null ? null : photo.getPath()));
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked);
		idle();
	}

	private static void picture(File photo) {
		// Parent directories such as DCIM may not exist yet.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 64 x 48 picture. PNG ignores the quality of 100.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the device's clock run on by that many seconds while the app sits on its screen. */
	public static void passSeconds(int seconds) {
		// Unlike idle(), this does not draw the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Counts across all tests in the run, so numbers never repeat.
	 */
	private static int phones = 0;

	/** A phone number no user has yet (the stand-in keeps its users for the whole run). */
	public static String newPhone() {
		// Eleven digits: the first call gives 15800000001.
		return String.format("158%08d", ++phones);
	}

	/** A user the stand-in knows, made there directly (registering is a job of its own). */
	public static String[] newUser() {
		String phone = newPhone();
		backend().state.addUser(phone, "secret1");
		return new String[] { phone, "secret1" };
	}

	/**
	 * Logs in through the app as a user does, from the home tab: 登录, account and password, then a
	 * gesture drawn twice and 确定. Returns MainActivity, back on top.
	 */
	public static Activity login(String phone, String password) {
		tap(top(), R.id.layout_left);
		Activity login = settle();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, password);
		tap(login, R.id.bt_login);
		// settle() runs on each pass, so the gesture screen is created once the login answer
		// starts it.
		waitUntil("the gesture screen", () -> settle() instanceof LocusPwdSetActivity);
		Activity gesture = top();
		// The same four points go in twice, to set the gesture and then confirm it.
		drawGesture(gesture.findViewById(R.id.locus_view), 0, 1, 2, 5);
		drawGesture(gesture.findViewById(R.id.locus_view), 0, 1, 2, 5);
		tap(gesture, R.id.bt_ok);
		return settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
