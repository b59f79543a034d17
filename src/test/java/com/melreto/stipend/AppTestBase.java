/*
 * Gives every Robolectric test one StipendServer per JVM and points the stipend.server property at
 * it, so Xutils.route sends all app requests there. The helpers drive screens with start, type,
 * click, swipe and clickRow. waitFor pumps the main looper until a condition holds, which is how
 * results from xUtils' worker threads reach the test.
 */
package com.melreto.stipend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import stubserver.StipendServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stand-in backend in-process, the stipend.server setting, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static so the server outlives each test class. It stays null when stipend.server was already
	 * set before the tests.
	 */
	protected static StipendServer server;

	@BeforeClass
	public static void startServer() {
		// The README's start points stipend.server at a stand-in it runs itself; tests start their own.
		if (server == null && System.getProperty("stipend.server") == null) {
			// Port 0 lets the server take any free port, which port() reads back.
			server = StipendServer.start(0);
			// Must be set before any request, since route reads the property on every call.
			System.setProperty("stipend.server", "http://127.0.0.1:" + server.port());
		}
	}

	/** Runs the main looper until the condition holds (answers arrive from xUtils' worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		// 15 s budget for the whole wait.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs posted callbacks, such as XCallBack results, before the condition is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once the budget is spent; the sleep keeps the loop from spinning.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// setup takes the activity through create, start and resume and makes it visible.
		return controller.setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener, so this also checks that
		// one is set.
		assertTrue(view.performClick());
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void clickRow(AdapterView<?> list, int position) {
		// Builds a fresh row view from the adapter and passes the position as both the position
		// and the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	public static void swipe(View v, float fromX, float toX) {
		// Sends only a down and an up event, 10 ms apart at y 50, with no move events between
		// them.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/** Waits for the next activity that the app starts and returns its intent. */
	public static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda store the intent it found.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in through the launcher screen and returns the intent of the screen it opens. */
	public static Intent login(String user, String password) {
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.et_username, user);
		type(main, R.id.et_password, password);
		click(main, R.id.tv_login);
		return nextStarted(main);
	}

	/** Posts a form straight to the stand-in (test setup that the screens would take long to make). */
	public static String post(String pathAndAction, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// kv alternates key and value, and only values are URL-encoded, e.g. (a, x y) gives
			// a=x+y.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// Goes to the same server the app uses, so the state it changes is the state the screens
		// see.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("stipend.server") + "/" + pathAndAction).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, which fails the setup.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static ShadowApplication app() {
		// Shadow of the test application, for checks that are not tied to one activity.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
	}
}
