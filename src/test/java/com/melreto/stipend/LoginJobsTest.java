/*
 * Drives the login screen, and the screens it opens, against the test server using accounts it
 * already knows. Each test logs in or starts MainActivity, acts through the AppTestBase helpers,
 * then checks the next started intent, toasts, dialogs or visible text. Outcomes that depend on a
 * server answer are awaited with waitFor, while local checks are asserted at once.
 */
package com.melreto.stipend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.communals.RegisterStudentActivity;
import com.melreto.stipend.communals.RegisterTeacherActivity;
import com.melreto.stipend.teachers.TeacherMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J1 (parent and tutor; the student is in StartAppTest), J2, J3 and J5: the start and account jobs. */
public class LoginJobsTest extends AppTestBase {

	/** J1: a parent reaches the parent pages, a tutor the tutor main screen. */
	@Test
	public void parentAndTutorReachTheirOwnMainScreens() {
		Intent parent = login("xuesheng01_jz", "123456");
		// The role shows in which activity class the login starts.
		assertEquals(RoleMainActivity.class.getName(), parent.getComponent().getClassName());
		// The started intent is fed into the screen so that its visible text can be read.
		assertTrue(screenText(start(RoleMainActivity.class, parent)).contains("孩子提问列表"));

		Intent tutor = login("laoshi01", "123456");
		assertEquals(TeacherMainActivity.class.getName(), tutor.getComponent().getClassName());
		assertTrue(screenText(start(TeacherMainActivity.class, tutor)).contains("网络答疑"));
	}

	/** J1: a wrong password and an empty field are refused with their message, and the login screen stays. */
	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() {
		MainActivity main = start(MainActivity.class, new Intent());
		type(main, R.id.et_username, "xuesheng01");
		type(main, R.id.et_password, "654321");
		click(main, R.id.tv_login);
		// Waits because this toast only follows the server's reply.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(main, R.id.et_password, "");
		click(main, R.id.tv_login);
		// Asserted at once, with no wait, because the empty field is caught before any request.
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		// After either refusal, no screen was started and the login screen is not closing.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	/** J2: the register link offers both registrations. */
	@Test
	public void registerLinkLeadsToStudentAndTutorRegistration() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.tv_regist);
		// The register dialog is the latest one shown, and its two images open the two forms.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_student).performClick();
		assertEquals(RegisterStudentActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		click(main, R.id.tv_regist);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_teacher).performClick();
		assertEquals(RegisterTeacherActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	/** J3: a login elsewhere changes the status; the screen shows the relogin dialog when it returns. */
	@Test
	public void loginOnAnotherDeviceShowsTheReloginDialog() throws Exception {
		Intent next = login("laoshi02", "123456");
		ActivityController<TeacherMainActivity> screen = Robolectric.buildActivity(TeacherMainActivity.class, next).setup();
		// Paused first, so the status check made on the resume below comes after the second login.
		screen.pause();
		// A second login for the same account, sent straight to the server, changes the status the
		// screen checks.
		post("login.do?action=mobLogin", "userName", "laoshi02", "password", "123456");
		screen.resume();
		// The dialog only follows the status reply, hence the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming starts MainActivity and closes the tutor screen, as the next two asserts
		// check.
		dialog.findViewById(R.id.bt_dialog_ensure).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(screen.get()).getComponent().getClassName());
		assertTrue(screen.get().isFinishing());
	}

	/** J5: a connectivity change reaches the current screen. */
	@Test
	public void networkChangeReachesTheScreen() {
		MainActivity main = start(MainActivity.class, new Intent());
		assertTrue(main.isNetConnect());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so NetUtil reports -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Announces the change, and the waitFor below lets its delivery run.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !main.isNetConnect());
		// Checks that the static BaseNetActivity.evevt is this very screen object.
		assertTrue(BaseNetActivity.evevt == main);

		// A connected Wi-Fi network, which NetUtil maps to 1.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(main::isNetConnect);
	}

	private static String screenText(Activity activity) {
		// The condition is always true, so this just runs the main looper once to let pending work
		// land before reading.
		waitFor(() -> true);
		StringBuilder out = new StringBuilder();
		// Starts from the content root, so only the activity's own views are read.
		collect(activity.findViewById(android.R.id.content), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			// Walks depth-first and puts | after each text, so a contains check searches the whole
			// screen.
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
