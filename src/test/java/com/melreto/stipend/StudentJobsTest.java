/*
 * Runs the student's jobs from the main screen: tabs, home carousel and tiles, reports, mine, the
 * portrait change, the question list with paging and filters, the question detail, asking a
 * question, and the web pages. Most tests log in and drive the screens. Setup data such as fresh
 * students and their questions is written straight to the server with POSTs, and answers are read
 * back with regular expressions. The quiz-list screens opened through quizList are recorded in
 * open and torn down after each test. The static helpers here are also used by ParentJobsTest.
 */
package com.melreto.stipend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaiky.imagespickers.ImageSelector;
import com.melreto.stipend.codes.CodeContent;
import com.melreto.stipend.communals.HeadChangeActivity;
import com.melreto.stipend.students.StudentQuizActivity;
import com.melreto.stipend.students.StudentSettingActivity;
import com.melreto.stipend.students.WebActivity;
import com.melreto.stipend.utlis.SharePreferenceUtils;

import android.view.ViewGroup;
import android.widget.AbsListView;

import com.melreto.stipend.communals.PicturePlusWebActivity;
import com.melreto.stipend.students.StuQuizDetailedActivity;
import com.melreto.stipend.students.StudentAskActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Student jobs J11-J16 and J21-J25 from the student main screen, against the stand-in backend. */
public class StudentJobsTest extends AppTestBase {

	/**
	 * These bytes are written into every picture file offered to the picker in pickPicture.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

	/** Logs in through the app and opens the student main screen it leads to. */
	static RoleMainActivity main(String user) {
		// Every student here uses the password 123456.
		return start(RoleMainActivity.class, login(user, "123456"));
	}

	/** Test setup straight on the stand-in: a POST answering its body. */

	/** Registers a new student of grade 7 (初中) and answers its user name (password 123456). */
	static String newStudent() throws Exception {
		// Base 36 keeps the name short: a value under 10^9 needs at most 6 base-36 digits, because
		// 36^6 exceeds 10^9.
		String name = "s" + Long.toString(System.nanoTime() % 1000000000L, 36);
		// An 8-digit zero-padded suffix after "139" gives an 11-digit mobile number.
		String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		// An empty invite type with gradeID 7 registers the student without a class. The answer is
		// not checked.
		post("login.do?action=addApp", "roleName", "学生", "userName", name, "password", "123456", "realName", "赵同学",
				"email", "z@mail.example", "mobile", mobile, "inviteType", "", "gradeID", "7");
		return name;
	}

	static View page(Activity a, int tab, int id) {
		a.findViewById(tab).performClick();
		// isShown also requires every ancestor to be visible, so the wait ends only when the tab's
		// page is actually displayed.
		waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
		return a.findViewById(id);
	}

	/** The picture arrived (xUtils first puts a placeholder AsyncDrawable while it loads). */
	static boolean loaded(ImageView iv) {
		// A null drawable and the AsyncDrawable placeholder both mean the picture hasn't loaded
		// yet.
		return iv.getDrawable() != null && !(iv.getDrawable() instanceof org.xutils.image.AsyncDrawable);
	}

	static int bg(View v) {
		// Uses the Robolectric shadow to get the resource id the background was inflated from,
		// e.g. R.drawable.dot_focused.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Taps the row and returns the intent the tap started.
	 */
	static Intent clickRow(Activity a, AdapterView<?> list, int position) {
		clickRow(list, position);
		return nextStarted(a);
	}

	/** Places the pictures in the pictures folder, picks them all through the picker stand-in and gives the result back; returns their names in the order picked. */
	static java.util.List<String> pickPicture(Activity a, int openId, String... names) throws Exception {
		// Creates the public pictures folder when it is missing, then writes each named file with
		// the same bytes.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (String name : names) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(PNG);
			}
		}
		// The permission is granted so the picker can list the folder.
		app().grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
		click(a, openId);
		Intent open = nextStarted(a);
		// The picker is built from the very intent the click started, so it runs with the caller's
		// options.
		ImageSelector.PickerActivity picker = Robolectric.buildActivity(ImageSelector.PickerActivity.class, open).setup().get();
		ListView list = findList(picker.getWindow().getDecorView());
		java.util.List<String> picked = new java.util.ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			// Taps rows 0 to n-1 in order and records each row's text. The returned order is
			// therefore the tap order.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			picked.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		// The confirm control is found by its text "完成".
		findText(picker.getWindow().getDecorView(), "完成").performClick();
		// Hands the picker's result code back to the calling activity with no data, as
		// onActivityResult would receive it.
		shadowOf(a).receiveResult(open, shadowOf(picker).getResultCode(), null);
		return picked;
	}

	/** A finger drag on a list, from fromY up or down to toY. */
	static void drag(View v, float fromY, float toY) {
		// Three events at x = 50: down at fromY (time 0), move to toY (10 ms), up at toY (20 ms).
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Once the main screen is gone, its carousel stays on its page for longer than a carousel step. */
	static void carouselStopsWith(ActivityController<RoleMainActivity> main, ViewPager banner) throws InterruptedException {
		main.pause().stop().destroy();
		// Idling first runs any step already queued, so the page read next is settled.
		shadowOf(Looper.getMainLooper()).idle();
		int page = banner.getCurrentItem();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, banner.getCurrentItem());
	}

	/** The scrolling stops twice at the bottom before the next page arrives: the page is appended once. */
	static void stopsTwiceThenShows(AbsListView list, AbsListView.OnScrollListener scroll, int rows) throws InterruptedException {
		// Two idle states at the bottom, as from two scroll stops. The listener must ask for the
		// next page only once.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() >= rows);
		// The count check after the sleep catches a duplicate request: a second copy would push
		// the count past rows.
		Thread.sleep(500); // time for a second copy of the page, if one was asked for, to arrive
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows, list.getAdapter().getCount());
	}

	/** How many image views under v show a picture. */
	static int shown(View v) {
		// Counts this view and, recursively, its children. Any non-null drawable counts,
		// placeholders included.
		int n = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += shown(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}

	/**
	 * Depth-first search that returns the first ListView found, or null when there is none.
	 */
	static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given text exactly, or null.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void j11_tabsSwitchAndEachPageIsResumed() {
		RoleMainActivity a = main("xuesheng01");
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		TextView name = (TextView) page(a, R.id.rb_location, R.id.tv_username);
		assertEquals(2, pager.getCurrentItem());
		// The seeded student's name must load on the mine page.
		waitFor(() -> name.getText().toString().equals("张小明"));
		// Clearing the name means the final wait passes only if returning to the tab reloads it.
		name.setText("");
		page(a, R.id.rb_routeplan, R.id.rl_nengli);
		assertEquals(1, pager.getCurrentItem());
		page(a, R.id.rb_navi, R.id.gv_home);
		assertEquals(0, pager.getCurrentItem());
		page(a, R.id.rb_location, R.id.tv_username);
		waitFor(() -> name.getText().toString().equals("张小明"));
	}

	@Test
	public void j12_homePortraitCarouselAndTiles() throws Exception {
		// Built with a controller so carouselStopsWith can tear the screen down at the end.
		ActivityController<RoleMainActivity> c = Robolectric.buildActivity(RoleMainActivity.class, login("xuesheng01", "123456")).setup();
		RoleMainActivity a = c.get();
		ImageView portrait = (ImageView) a.findViewById(R.id.civ_portrait);
		waitFor(() -> loaded(portrait));
		ViewPager banner = (ViewPager) a.findViewById(R.id.vp_home);
		// The carousel advances on its own: page 1 with dot 1 focused, then page 2 with dot 1 back
		// to normal.
		waitFor(() -> banner.getCurrentItem() == 1);
		assertEquals(R.drawable.dot_focused, bg(a.findViewById(R.id.v_dot1)));
		waitFor(() -> banner.getCurrentItem() == 2);
		assertEquals(R.drawable.dot_focused, bg(a.findViewById(R.id.v_dot2)));
		assertEquals(R.drawable.dot_normal, bg(a.findViewById(R.id.v_dot1)));
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_home);
		// Tiles 0 to 4 open WebActivity with web_tag equal to the tile index. Tile 5 opens the
		// question list.
		for (int i = 0; i < 5; i++) {
			Intent web = clickRow(a, grid, i);
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(i, web.getIntExtra("web_tag", -1));
		}
		assertEquals(StudentQuizActivity.class.getName(), clickRow(a, grid, 5).getComponent().getClassName());
		carouselStopsWith(c, banner);
	}

	@Test
	public void j13_webPageCarriesTheUserAndBackAsksFirst() {
		login("xuesheng01", "123456");
		WebActivity web = start(WebActivity.class, new Intent().putExtra("web_tag", 2));
		// The expected URL takes its loginStatus from what the login stored, so it matches
		// whatever value was saved.
		int status = SharePreferenceUtils.getInt(web, CodeContent.LOGIN_STATE, 0);
		// The seeded student has userId 1 and roleId 1 in the loaded URL.
		assertEquals(CodeContent.BASE_URL + "studyRecordApp.do?action=showSRPage&userId=1&roleId=1&loginStatus=" + status
				+ "&cilentInfo=appInit", shadowOf((WebView) web.findViewById(R.id.wv_tbsContent)).getLastLoadedUrl());
		// Back doesn't close the page. It shows a confirm dialog, and the page finishes only on
		// ensure.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && !web.isFinishing());
		d.findViewById(R.id.bt_dialog_ensure).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void j14_reportRowsOpenTheirPages() {
		RoleMainActivity a = main("xuesheng01");
		int[] rows = {R.id.rl_nengli, R.id.rl_qinfen, R.id.rl_tongji};
		page(a, R.id.rb_routeplan, R.id.rl_nengli);
		for (int i = 0; i < 3; i++) {
			click(a, rows[i]);
			// The student's report rows use web_tag 5, 6 and 7, that is 5 plus the row index.
			assertEquals(5 + i, nextStarted(a).getIntExtra("web_tag", -1));
		}
	}

	@Test
	public void j15_mineShowsTheUserOpensSettingsAndLogsOut() {
		RoleMainActivity a = main("xuesheng01");
		TextView name = (TextView) page(a, R.id.rb_location, R.id.tv_username);
		ImageView portrait = (ImageView) a.findViewById(R.id.civ_protaiture);
		waitFor(() -> name.getText().toString().equals("张小明") && loaded(portrait));
		AdapterView<?> rows = (AdapterView<?>) a.findViewById(R.id.lv_mine);
		// Rows 0 to 4 all open StudentSettingActivity, with intentsetkey set to the row index.
		for (int i = 0; i < 5; i++) {
			Intent set = clickRow(a, rows, i);
			assertEquals(StudentSettingActivity.class.getName(), set.getComponent().getClassName());
			assertEquals(i, set.getIntExtra("intentsetkey", -1));
		}
		portrait.performClick();
		assertEquals(HeadChangeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// On the student's logout dialog, ensure finishes the screen. Cancel starts MainActivity
		// and clears the stored role name to "".
		click(a, R.id.tv_canclebt);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ensure).performClick();
		assertTrue(a.isFinishing());
		click(a, R.id.tv_canclebt);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("", SharePreferenceUtils.getString(a, CodeContent.ROLENAME, null));
	}

	@Test
	public void j16_pickedPictureBecomesTheMinePortrait() throws Exception {
		// A fresh student, so the portrait upload never changes the seeded account.
		String user = newStudent();
		ActivityController<RoleMainActivity> c = Robolectric.buildActivity(RoleMainActivity.class, login(user, "123456")).setup();
		RoleMainActivity a = c.get();
		page(a, R.id.rb_location, R.id.civ_protaiture).performClick();
		HeadChangeActivity head = start(HeadChangeActivity.class, nextStarted(a));
		// The local-photo option opens the picker, and the picked file is uploaded as the new
		// portrait.
		pickPicture(head, R.id.tv_localphoto, "pick.png");
		waitFor(head::isFinishing);
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		String self = post("commApp.do?action=getSelfInfo", "userId", SharePreferenceUtils.getString(a, "userid", ""));
		// The server must now hold a portrait path under upload/.
		assertTrue(self, self.contains("\"portrait\":\"upload/"));
		ImageView portrait = (ImageView) a.findViewById(R.id.civ_protaiture);
		portrait.setImageDrawable(null);
		// Clearing the picture and then pausing and resuming checks that resume reloads the new
		// portrait.
		c.pause().resume();
		waitFor(() -> loaded(portrait));
	}

	/** Setup: the new student's questions, straight on the stand-in; 11 on 数学 and one answered on 英语 with pictures. */
	static String askedStudent() throws Exception {
		String user = newStudent();
		// The regex keeps the userId digits from the JSON text. If nothing matches, the whole
		// answer is returned unchanged.
		String id = post("login.do?action=mobLogin", "userName", user, "password", "123456").replaceAll(".*\"userId\":\"(\\d+)\".*", "$1");
		// Eleven 数学 questions plus the 英语 one make 12 in all. That fills the first page of 10 and
		// leaves 2 for the second.
		for (int i = 1; i <= 11; i++) {
			post("questionApp.do?action=addQuestion", "userId", id, "subId", "5/3", "qTitle", "数学题" + i, "questionTxt", "题目" + i, "questionimg", "");
		}
		post("questionApp.do?action=addQuestion", "userId", id, "subId", "6/4", "qTitle", "英语题", "questionTxt", "have been 和 have gone",
				"questionimg", "zxwpic/q1.jpg,zxwpic/a1.jpg");
		// Filtering by subject 6 lists only the 英语 question. The greedy leading .* means the last
		// queId in the text is the one kept.
		String queId = post("questionApp.do?action=myQueList", "userId", id, "subId", "6").replaceAll(".*\"queId\":\"(\\d+)\".*", "$1");
		post("questionApp.do?action=replyApp", "queId", queId, "replyTxt", "前者在场，后者不在", "replyImg", "zxwpic/a1.jpg");
		return user;
	}

	/** Picks the row with this text in the latest popup list. */
	static void popupPick(String text) {
		// Here the popup's content view is itself the ListView.
		ListView list = (ListView) app().getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no " + text + " in the popup");
	}

	/** The question list; it keeps its page number in a static field until it is left (paused), as on leaving the screen. */
	private final java.util.List<ActivityController<?>> open = new java.util.ArrayList<>();

	StudentQuizActivity quizList(Intent intent) {
		// A list another test started and never left keeps its static page number; leaving resets it to 1.
		org.robolectric.util.ReflectionHelpers.setStaticField(StudentQuizActivity.class, "pageNo", 1);
		ActivityController<StudentQuizActivity> c = Robolectric.buildActivity(StudentQuizActivity.class, intent).setup();
		open.add(c);
		// Window focus is given by hand right after setup, before the screen is used.
		c.get().onWindowFocusChanged(true);
		return c.get();
	}

	@org.junit.After
	public void leaveScreens() {
		for (ActivityController<?> c : open) {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void j23_myQuestionsPageAndFilter() throws Exception {
		login(askedStudent(), "123456");
		StudentQuizActivity q = quizList(new Intent());
		ListView list = (ListView) q.findViewById(R.id.lv_myquestion);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// Leaving and coming back clears the rows; a drag on the list before the reload arrives.
		open.get(0).pause().stop().restart().start().resume();
		drag(list, 300, 100);
		waitFor(() -> list.getAdapter().getCount() == 10);
		AbsListView.OnScrollListener scroll = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
		// Reports rows 0 to 9 visible out of 10 in total, so the listener sees that the last row
		// is on screen.
		scroll.onScroll(list, 0, 10, 10);
		stopsTwiceThenShows(list, scroll, 12);
		// After all 12 rows are in, one more stop finds nothing left and toasts.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("没有更多数据啦...", ShadowToast.getTextOfLatestToast());
		click(q, R.id.ib_check);
		assertEquals("请选择学科", ShadowToast.getTextOfLatestToast());
		click(q, R.id.lspinner_object);
		popupPick("英语");
		click(q, R.id.lspinner_statue);
		popupPick("未回答");
		click(q, R.id.ib_check);
		// The only 英语 question was answered, so 未回答 leaves the list empty.
		waitFor(() -> list.getAdapter().getCount() == 0);
		click(q, R.id.lspinner_statue);
		popupPick("已回答");
		click(q, R.id.ib_check);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("已回答", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.statues_show)).getText());
	}

	@Test
	public void j24_questionDetailShowsBothSidesAndPictures() throws Exception {
		login(askedStudent(), "123456");
		StudentQuizActivity q = quizList(new Intent());
		ListView list = (ListView) q.findViewById(R.id.lv_myquestion);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// Finds the row of 英语题 among the first 10. If it is missing, row stays -1 and the click
		// fails.
		int row = -1;
		for (int i = 0; i < 10; i++) {
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.que_title)).getText().equals("英语题")) {
				row = i;
			}
		}
		Intent open = clickRow(q, list, row);
		StuQuizDetailedActivity d = start(StuQuizDetailedActivity.class, open);
		TextView ask = (TextView) d.findViewById(R.id.stu_que);
		waitFor(() -> ((TextView) d.findViewById(R.id.titel)).getText().toString().equals("英语题"));
		assertEquals("have been 和 have gone", ask.getText().toString());
		assertEquals("前者在场，后者不在", ((TextView) d.findViewById(R.id.tec_que)).getText().toString());
		assertEquals("王芳", ((TextView) d.findViewById(R.id.tec_name)).getText().toString());
		// Times are shown to the minute after their prefix, e.g. "发表于： 2024-01-02 03:04".
		assertTrue(((TextView) d.findViewById(R.id.stu_time)).getText().toString().matches("发表于： \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(((TextView) d.findViewById(R.id.tec_time)).getText().toString().matches("回答于： \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		AdapterView<?> stuPics = (AdapterView<?>) d.findViewById(R.id.photo_wall_stu);
		// The question carries two pictures and the reply one, matching the setup in askedStudent.
		assertEquals(2, stuPics.getAdapter().getCount());
		assertEquals(1, ((AdapterView<?>) d.findViewById(R.id.photo_wall_tec)).getAdapter().getCount());
		// Tapping the second student picture opens the full-size viewer at position 1, with every
		// path of that question.
		Intent pic = clickRow(d, stuPics, 1);
		assertEquals(PicturePlusWebActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals(1, pic.getIntExtra("position", -1));
		assertEquals("zxwpic/a1.jpg", pic.getStringArrayExtra("loorweb")[1]);
		// Tapping the question text shows it in full in an AlertDialog.
		ask.performClick();
		assertEquals("have been 和 have gone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void j38_serverPicturesShowFromTheGivenPosition() {
		// Starts at position 1 of 2, the last picture.
		PicturePlusWebActivity web = start(PicturePlusWebActivity.class,
				new Intent().putExtra("position", 1).putExtra("loorweb", new String[] { "zxwpic/u1.png", "zxwpic/t3.png" }));
		ImageView picture = (ImageView) web.findViewById(R.id.iv_pluspic);
		waitFor(() -> loaded(picture));
		// A swipe past the last picture only toasts. Two swipes the other way reach the first
		// picture and then go past it.
		swipe(picture, 300, 100);
		assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());
		swipe(picture, 100, 300);
		swipe(picture, 100, 300);
		assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j25_askWithoutPicturesClosesTheLoadingDialog() throws Exception {
		login(newStudent(), "123456");
		StudentAskActivity ask = start(StudentAskActivity.class, new Intent());
		ask.onWindowFocusChanged(true);
		// The teacher list arrives from the server, so the popup is reopened until it has rows.
		waitFor(() -> {
			ask.findViewById(R.id.likespinnerrl).performClick();
			return ((ListView) app().getLatestPopupWindow().getContentView()).getAdapter().getCount() > 0;
		});
		popupPick("数学(李明)");
		type(ask, R.id.quetitle, "通分");
		type(ask, R.id.quenote, "怎么通分？");
		click(ask, R.id.updatabt);
		// The loading dialog is captured right after submitting, so the test can check that it is
		// closed once the screen finishes.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(StudentQuizActivity.class.getName(), nextStarted(ask).getComponent().getClassName());
		assertTrue(ask.isFinishing() && !loading.isShowing());
	}

	@Test
	public void j25_askWithPicturesThenFindThemInTheListInTheOrderPicked() throws Exception {
		String user = newStudent();
		login(user, "123456");
		StudentAskActivity ask = start(StudentAskActivity.class, new Intent());
		ask.onWindowFocusChanged(true);
		// Validation order: the teacher must be chosen first, then the title must be filled.
		click(ask, R.id.updatabt);
		assertEquals("请选择网络导师", ShadowToast.getTextOfLatestToast());
		waitFor(() -> {
			ask.findViewById(R.id.likespinnerrl).performClick();
			return ((ListView) app().getLatestPopupWindow().getContentView()).getAdapter().getCount() > 0;
		});
		popupPick("数学(李明)");
		assertEquals("数学(李明)", ((TextView) ask.findViewById(R.id.object_tv)).getText().toString());
		type(ask, R.id.quenote, "怎么通分？");
		click(ask, R.id.updatabt);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		java.util.List<String> picked = pickPicture(ask, R.id.tv_addpic, "a.png", "b.jpg");
		// Both picked pictures must show in the container before submitting.
		waitFor(() -> shown(ask.findViewById(R.id.llContainer)) == 2);
		type(ask, R.id.quetitle, "分数加法");
		click(ask, R.id.updatabt);
		Intent next = nextStarted(ask);
		assertEquals(StudentQuizActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ask.isFinishing());
		// The intent the ask screen started is used to open the list.
		StudentQuizActivity q = quizList(next);
		ListView list = (ListView) q.findViewById(R.id.lv_myquestion);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("分数加法", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.que_title)).getText());
		String id = SharePreferenceUtils.getString(q, "userid", "");
		String queId = post("questionApp.do?action=myQueList", "userId", id).replaceAll(".*\"queId\":\"(\\d+)\".*", "$1");
		// The regex keeps the comma-separated picture paths stored for the question.
		String pics = post("questionApp.do?action=queAskDetailList", "userId", id, "queId", queId).replaceAll(".*\"picCon\":\"([^\"]*)\".*", "$1");
		// The server stores each picture as upload/<name>.<extension>, in the order picked. For
		// example, a.png then b.jpg gives "upload/x.png,upload/y.jpg". The extension is whatever
		// follows the last dot of each picked entry.
		assertTrue(pics, pics.matches("upload/[-\\w]+\\." + picked.get(0).replaceAll(".*\\.", "") + ",upload/[-\\w]+\\." + picked.get(1).replaceAll(".*\\.", "")));
	}

	/** J13: after a later page has closed, Back on the earlier page asks in that page's own window. */
	@Test
	public void j13_backAfterALaterPageClosedAsksOnThisPage() {
		login("xuesheng01", "123456");
		WebActivity first = start(WebActivity.class, new Intent().putExtra("web_tag", 2));
		// A second web page is created and destroyed before Back is pressed on the first.
		Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("web_tag", 5)).setup().pause().stop().destroy();
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Equal window tokens show the dialog belongs to the first page's window.
		assertEquals(first.getWindow().getAttributes().token, d.getWindow().getAttributes().token);
	}
}
