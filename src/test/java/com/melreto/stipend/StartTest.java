/*
 * Checks that the manifest's launcher intent opens MainActivity with its login form. Then it walks
 * every activity the package declares and starts each one with the extras its callers pass, chosen
 * by simple class name. An activity counts as started once its content view has at least one
 * child. The count check allows exactly one declared activity outside the package.
 */
package com.melreto.stipend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The build job: the manifest's launcher shows the login form, and every activity starts with its layout. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsLoginForm() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The launcher intent comes from the installed manifest, so the test follows what the
		// manifest declares, not a hard-coded class.
		Intent launch = pm.getLaunchIntentForPackage("com.melreto.stipend");
		ComponentName name = launch.getComponent();
		@SuppressWarnings("unchecked")
		Activity activity = start((Class<Activity>) Class.forName(name.getClassName()), launch);
		assertTrue(activity instanceof MainActivity);
		assertTrue(activity.findViewById(R.id.et_username) instanceof EditText);
		assertTrue(activity.findViewById(R.id.et_password) instanceof EditText);
		assertNotNull(activity.findViewById(R.id.tv_login));
	}

	@Test
	public void everyActivityStartsWithTheExtrasItsCallersPass() throws Exception {
		// Logs in first, so screens that read the stored login find one.
		login("xuesheng01", "123456");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo("com.melreto.stipend", PackageManager.GET_ACTIVITIES).activities;
		Set<String> started = new HashSet<String>();
		for (ActivityInfo info : activities) {
			if (!info.name.startsWith("com.melreto.stipend.")) {
				continue; // the picker stand-in is started only through ImageSelector.open
			}
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(info.name);
			// The simple class name, e.g. "WebActivity", selects the extras that screen needs.
			Activity activity = start(cls, extras(new Intent(), info.name.substring(info.name.lastIndexOf('.') + 1)));
			assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
			// A content view with at least one child means the activity set its layout.
			assertTrue(info.name, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
			started.add(info.name);
		}
		// Exactly one declared activity, the one outside the package, is skipped.
		assertEquals(activities.length - 1, started.size());
	}

	private static Intent extras(Intent intent, String name) {
		// Each case supplies the extra keys its screen reads at start. Any screen not listed
		// starts with an empty intent.
		switch (name) {
		case "WebActivity":
			return intent.putExtra("web_tag", 0);
		case "StudentSettingActivity":
		case "TeacherSettingActivity":
			return intent.putExtra("intentsetkey", 0);
		case "StuQuizDetailedActivity":
			return intent.putExtra("userId", "1").putExtra("queidtogo", "1").putExtra("isread", "1");
		case "TecQuizDetailedActivity":
			return intent.putExtra("userId", "3").putExtra("queId", "2");
		case "MyWXPayActivity":
			return intent.putExtra("paytitle", "数学辅导").putExtra("orderNums", "1").putExtra("payfeess", "12000");
		case "PicturePlusActivity":
			// This screen takes its pictures from the static ImageBox.imagePaths list, so one path
			// is added there before it starts.
			com.melreto.stipend.codes.ImageBox.imagePaths.add("zxwpic/h1.jpg");
			return intent.putExtra("position", 0).putExtra("loorweb", true);
		case "PicturePlusWebActivity":
			// Here "loorweb" carries the array of server paths, where the local screen above takes
			// a boolean.
			return intent.putExtra("position", 0).putExtra("loorweb", new String[] { "zxwpic/u1.png" });
		case "SuccessRegistActivity":
			return intent.putExtra("titles", "恭喜您成功注册学生用户").putExtra("userName", "xuesheng01");
		case "SchoolIDStudentActivity":
		case "GradeChooeseStudentActivity":
			return intent.putExtra("provUser", "北京市").putExtra("cityUser", "北京市").putExtra("schoolInfo", "x")
					.putExtra("schoolType", "初中").putExtra("yearSystem", "3");
		default:
			return intent;
		}
	}
}
