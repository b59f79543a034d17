/*
 * Exercises the tutor side of the app under Robolectric: logging a tutor in, switching the main
 * screen's tabs, opening each row of the mine tab, and a full question round trip from
 * registration to the student's view of the answer. tutorMain asserts that login routes to the
 * tutor main screen and then starts it, and every test begins there. The recursive helpers
 * loadedUrls and find walk a view tree depth-first, one collecting WebView URLs and the other
 * returning the first matching view. j37 seeds its own users and questions over HTTP through
 * register and post, with a time-based tag so repeated runs use new names.
 */
package com.melreto.stipend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaiky.imagespickers.ImageSelector;
import com.melreto.stipend.students.StuQuizDetailedActivity;
import com.melreto.stipend.teachers.TchIcdActivity;
import com.melreto.stipend.teachers.TeacherAlbumActivity;
import com.melreto.stipend.teachers.TeacherMainActivity;
import com.melreto.stipend.teachers.TeacherSettingActivity;
import com.melreto.stipend.teachers.TecAnsweringActivity;
import com.melreto.stipend.teachers.TecQuizDetailedActivity;
import com.melreto.stipend.widgets.MyViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Base64;

/** J30-J33 and J37: the tutor main screen, its tabs and answering questions. */
public class TutorJobsTest extends AppTestBase {

	private TeacherMainActivity tutorMain(String user) {
		// Fails early if the user is not a tutor, because the login result names the activity the
		// app would open next.
		Intent next = login(user, "123456");
		assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());
		return start(TeacherMainActivity.class, next);
	}

	private static void tab(TeacherMainActivity main, int id) {
		((RadioGroup) main.findViewById(R.id.tec_main_radio)).check(id);
		waitFor(() -> true);
	}

	/** The URLs loaded by the WebViews under a view. */
	private static String loadedUrls(View v) {
		// A WebView ends the descent, and each URL is followed by a space so joined results stay
		// separable.
		if (v instanceof WebView) {
			return shadowOf((WebView) v).getLastLoadedUrl() + " ";
		}
		// Views that are neither WebViews nor groups add an empty string.
		String s = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += loadedUrls(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	@Test
	public void j30_tabsSwitchAndBackTwiceExits() {
		TeacherMainActivity main = tutorMain("laoshi01");
		MyViewPager pager = (MyViewPager) main.findViewById(R.id.tec_viewpager);
		// Tabs are checked from page 1 through to home, so (i + 1) % 4 gives the expected pages 1,
		// 2, 3, then 0.
		int[] tabs = { R.id.rb_buffer, R.id.rb_guid, R.id.rb_mine, R.id.rb_tec_home };
		for (int i = 0; i < tabs.length; i++) {
			tab(main, tabs[i]);
			assertEquals((i + 1) % 4, pager.getCurrentItem());
		}
		// The first back press only warns with a toast and keeps the activity open.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press finishes and calls System.exit(0): a security manager turns the exit into an exception.
		SecurityManager old = System.getSecurityManager();
		// checkPermission is left empty so that installing this manager and everything else done
		// while it is active is allowed; only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press did not call System.exit.
			throw new AssertionError("no exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restoring in finally keeps the exit-refusing manager out of later tests.
			System.setSecurityManager(old);
		}
		// isFinishing is true here because finish runs before the exit call that threw.
		assertTrue(main.isFinishing());
	}

	@Test
	public void j31_homeTabShowsPortraitAndOpensQuestions() {
		TeacherMainActivity main = tutorMain("laoshi01");
		ImageView portrait = (ImageView) main.findViewById(R.id.civ_portrait);
		// The portrait arrives asynchronously, so the test waits for a drawable instead of
		// asserting at once.
		waitFor(() -> portrait.getDrawable() != null);
		GridView tiles = (GridView) main.findViewById(R.id.gv_home);
		assertEquals(3, tiles.getAdapter().getCount());
		// The first of the three home tiles opens the answering list.
		clickRow(tiles, 0);
		assertEquals(TecAnsweringActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void j32_webTabsLoadTheirPagesWithTheUser() {
		TeacherMainActivity main = tutorMain("laoshi01");
		View pager = main.findViewById(R.id.tec_viewpager);
		tab(main, R.id.rb_buffer);
		// The whole tree under the pager is searched because the pages' WebViews are not looked up
		// by id; the joined URLs serve as the failure message. Both ids are 3 for laoshi01.
		assertTrue(loadedUrls(pager), loadedUrls(pager).contains("buffetApp.do?action=goBuffetStudyLogPage&userId=3&roleId=3&loginStatus="));
		tab(main, R.id.rb_guid);
		assertTrue(loadedUrls(pager), loadedUrls(pager).contains("guideApp.do?action=goGuidePage&userId=3&roleId=3&loginStatus="));
	}

	@Test
	public void j33_mineTabOpensEachRowAndLogsOut() {
		TeacherMainActivity main = tutorMain("laoshi01");
		tab(main, R.id.rb_mine);
		waitFor(() -> text(main, R.id.tv_username).equals("李明"));
		ListView rows = (ListView) main.findViewById(R.id.lv_mine);
		// A non-negative entry is the intentsetkey TeacherSettingActivity must receive, -1 means
		// TchIcdActivity and -2 TeacherAlbumActivity; no row uses key 4.
		int[] keys = { 0, 1, 2, 3, -1, 5, -2 };
		for (int i = 0; i < keys.length; i++) {
			clickRow(rows, i);
			Intent next = nextStarted(main);
			String cls = keys[i] == -1 ? TchIcdActivity.class.getName() : keys[i] == -2 ? TeacherAlbumActivity.class.getName()
					: TeacherSettingActivity.class.getName();
			assertEquals(cls, next.getComponent().getClassName());
			if (keys[i] >= 0) {
				// The default -9 makes a missing extra fail instead of matching key 0.
				assertEquals(keys[i], next.getIntExtra("intentsetkey", -9));
			}
		}
		click(main, R.id.tv_canclebt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// In this dialog the button with id bt_dialog_cancel is the one that logs out.
		assertTrue(dialog.findViewById(R.id.bt_dialog_cancel).performClick());
		assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	// ---------------------------------------------------------------- J37

	/** Registers a user through addApp and returns its id (from a login). */
	static String register(String user, String role, String... more) throws Exception {
		// The first six slots hold role, user name and the fixed password 123456; pairs from more
		// follow, e.g. realName and its value.
		String[] kv = new String[6 + more.length];
		System.arraycopy(new String[] { "roleName", role, "userName", user, "password", "123456" }, 0, kv, 0, 6);
		System.arraycopy(more, 0, kv, 6, more.length);
		assertTrue(post("login.do?action=addApp", kv).contains("succ"));
		// addApp's reply is only checked for succ, so the id comes from a login instead.
		return new JSONObject(post("login.do?action=mobLogin", "userName", user, "password", "123456")).getString("userId");
	}

	/** Opens a filter popup (again until the student list has arrived) and picks a row. */
	private static void pick(TecAnsweringActivity a, int spinner, int position) {
		// A one-element array lets the lambda store the list it found for use after the wait.
		ListView[] rows = new ListView[1];
		waitFor(() -> {
			click(a, spinner);
			rows[0] = (ListView) app().getLatestPopupWindow().getContentView().findViewById(R.id.list);
			// position is an index, so picking position 2 needs at least three rows.
			return rows[0].getAdapter().getCount() > position;
		});
		clickRow(rows[0], position);
	}

	@Test
	public void j37_tutorFiltersPagesAndAnswersAQuestion() throws Exception {
		// Up to six digits from the nanosecond clock keep the user names distinct between runs.
		String tag = Long.toString(System.nanoTime() % 1000000);
		// Subject 5 links the tutor to the questions below, whose subId is the subject, a slash
		// and the tutor id.
		String tutor = register("tutor" + tag, "网络导师", "realName", "钱老师", "schoolTypeName", "初中", "subjectID", "5");
		String student = register("stu" + tag, "学生", "realName", "孙同学", "gradeID", "7");
		// Eleven questions make one page of ten plus one, so one scroll loads the last one and the
		// next reports the end.
		for (int i = 1; i <= 11; i++) {
			post("questionApp.do?action=addQuestion", "userId", student, "subId", "5/" + tutor, "qTitle", "问题" + i, "questionTxt", "内容" + i);
		}
		// Only the login matters here; the returned activity is discarded.
		tutorMain("tutor" + tag);
		// Built through a controller so the test can later pause and resume the same instance.
		ActivityController<TecAnsweringActivity> answering = Robolectric.buildActivity(TecAnsweringActivity.class, new Intent()).setup();
		TecAnsweringActivity a = answering.get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("11", text(a, R.id.tv_totlequizs));
		assertEquals("11", text(a, R.id.tv_noanswcs));
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// An idle scroll state loads the next page; once the last page is in, another idle only
		// shows the toast.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 11); // page 2 is the last page
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("没有更多数据啦...", ShadowToast.getTextOfLatestToast());

		// Filters: the student popup lists 全部 and the one student; 未回答 keeps all 11.
		a.onWindowFocusChanged(true);
		waitFor(() -> true);
		pick(a, R.id.lspinner_object, 1);
		assertEquals("孙同学", text(a, R.id.tv_student));
		// Position 2 of the status popup is the unanswered filter; position 1, used later, is the
		// answered one.
		pick(a, R.id.lspinner_statue, 2);
		click(a, R.id.ib_check);
		// The check reloads from the first page, so ten of the eleven questions show.
		waitFor(() -> list.getAdapter().getCount() == 10);

		// Answer the newest question.
		clickRow(list, 0);
		Intent detailIntent = nextStarted(a);
		// queId is kept to open the student's view of the same question at the end.
		String queId = detailIntent.getStringExtra("queId");
		TecQuizDetailedActivity detail = start(TecQuizDetailedActivity.class, detailIntent);
		// The newest question is listed first, so its title ends in 11.
		waitFor(() -> text(detail, R.id.titel).equals("问题11"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_noan).getVisibility());
		assertEquals("钱老师", text(detail, R.id.tec_name_no));
		click(detail, R.id.bt_okup);
		assertEquals("回答内容不能为空", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_anet, "先移项，再合并同类项。");
		// An image file is written to the public pictures folder so the picker has an entry to
		// choose.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		Files.write(new File(pictures, "answer" + tag + ".png").toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg=="));
		click(detail, R.id.bt_addtp);
		Activity picker = start(ImageSelector.PickerActivity.class, nextStarted(detail));
		// The picker's views are found by type and label because they have no ids in this app's R.
		clickRow(find(picker.findViewById(android.R.id.content), ListView.class, null), 0);
		assertTrue(find(picker.findViewById(android.R.id.content), TextView.class, "完成").performClick());
		// Submitting with text and one picked image finishes the detail screen.
		click(detail, R.id.bt_okup);
		waitFor(detail::isFinishing);
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());

		// Back on the list (resumed): 10 unanswered, and 已回答 shows the answered one.
		answering.pause().resume();
		waitFor(() -> text(a, R.id.tv_noanswcs).equals("10"));
		pick(a, R.id.lspinner_statue, 1);
		click(a, R.id.ib_check);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("已回答", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.statues_show)).getText());

		// The student sees the answer in the question's detail.
		StuQuizDetailedActivity stu = start(StuQuizDetailedActivity.class, new Intent().putExtra("userId", student)
				.putExtra("queidtogo", queId).putExtra("isread", "1"));
		// The student's screen shows the tutor's text and one image in the tutor photo wall.
		waitFor(() -> text(stu, R.id.tec_que).equals("先移项，再合并同类项。"));
		assertEquals(1, ((GridView) stu.findViewById(R.id.photo_wall_tec)).getAdapter().getCount());
	}

	/** The first view of a class (with this text, if given) under a view. */
	static <V extends View> V find(View v, Class<V> cls, String text) {
		// A non-null text requires cls to be a TextView type; each view is tested before its
		// children, so the first match in pre-order wins.
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return cls.cast(v);
		}
		// For a view that is not a group the loop condition fails at once and the method returns
		// null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), cls, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
