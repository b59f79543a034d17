/*
 * Logs in as the user named by the stipend.user system property (password stipend.password) and
 * starts whatever activity the login leads to. It then prints that screen's visible texts, in
 * order, after the activity's simple name. The target class is asserted only for the default user.
 */
package com.melreto.stipend;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * J1 for a student, and the README's start: logs in through the launcher as stipend.user (default: the
 * seed's student) and prints the main screen that the login opens.
 */
public class StartAppTest extends AppTestBase {

	@Test
	public void studentLogsInAndReachesTheStudentMainScreen() throws Exception {
		String user = System.getProperty("stipend.user", "xuesheng01");
		Intent next = login(user, System.getProperty("stipend.password", "123456"));
		if (user.equals("xuesheng01")) {
			assertEquals(RoleMainActivity.class.getName(), next.getComponent().getClassName());
		}
		Activity main = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		waitFor(() -> true);
		StringBuilder screen = new StringBuilder(main.getClass().getSimpleName() + ":");
		dump(main.findViewById(android.R.id.content), screen);
		System.out.println(screen);
	}

	private static void dump(View view, StringBuilder out) {
		// An invisible view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Walks depth-first and appends each non-empty text as " [text]". For example, the output
		// reads "RoleMainActivity: [..] [..]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
