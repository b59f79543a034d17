package com.melreto.stipend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import stubserver.StipendServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stand-in backend in-process, the stipend.server setting, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StipendServer server;

	@BeforeClass
	public static void startServer() {
		// The README's start points stipend.server at a stand-in it runs itself; tests start their own.
		if (server == null && System.getProperty("stipend.server") == null) {
			server = StipendServer.start(0);
			System.setProperty("stipend.server", "http://127.0.0.1:" + server.port());
		}
	}

	/** Runs the main looper until the condition holds (answers arrive from xUtils' worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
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
		return controller.setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** Waits for the next activity that the app starts and returns its intent. */
	public static Intent nextStarted(Activity activity) {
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

	public static ShadowApplication app() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
	}
}
