/*
 * Drives the parent's main screen with Robolectric. Each test logs in through the app, starts
 * RoleMainActivity with the intent the login returns, then clicks tabs, rows and buttons. It
 * checks either the next intent started or the text and pictures that arrive asynchronously, which
 * waitFor polls for. Tests that change or need specific data first register a fresh student with a
 * direct POST. The server also creates that student's parent account, so these tests never alter
 * the seeded parent account.
 */
package com.melreto.stipend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melreto.stipend.parents.ParePassActivity;
import com.melreto.stipend.parents.ParePayListActivity;
import com.melreto.stipend.parents.ParsQuizActivity;
import com.melreto.stipend.students.MyWXPayActivity;
import com.melreto.stipend.students.StuQuizDetailedActivity;
import com.melreto.stipend.students.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** J26-J29: the parent's main screen (home, reports, mine) and the screens it opens. */
public class ParentJobsTest extends AppTestBase {

	/**
	 * The class-name assertion makes a refused login fail here, with a readable mismatch, instead
	 * of failing later on a missing view.
	 */
	private static RoleMainActivity parentMain(String user, String password) {
		Intent next = login(user, password);
		assertEquals(RoleMainActivity.class.getName(), next.getComponent().getClassName());
		return start(RoleMainActivity.class, next);
	}

	/** A tap on a tab (a RadioButton has no click listener of its own: its group reacts). */
	private static void tab(Activity main, int id) {
		// The id must be one of the tab buttons. The tests show rb_navi selects pager page 0,
		// rb_routeplan page 1 and rb_location page 2.
		main.findViewById(id).performClick();
	}

	/** The picture arrived (while it loads, the view holds xUtils' placeholder, not a bitmap). */
	private static boolean pictureShown(Activity activity, int id) {
		// A null drawable and the loading placeholder both give false. That is why a test can
		// clear the view and then wait for a real reload.
		return ((ImageView) activity.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	/** Registers a student of class BJ1001 (初中); the server makes the parent "<name>_jz", password 123456. */
	private static String registerStudent() throws Exception {
		// nanoTime makes the name unique on each run, so repeated runs against the same server
		// never hit an existing user.
		String name = "pj" + System.nanoTime();
		// Only the presence of "succ" in the answer is checked. The class invitation places the
		// student without the stage and grade steps.
		assertTrue(post("login.do?action=addApp", "roleName", "学生", "userName", name, "password", "123456",
				"realName", "小林", "inviteType", "classType", "inviteCode_m", "BJ1001").contains("succ"));
		return name;
	}

	@Test
	public void j26_tabsSwitchAndEachPageIsResumed() {
		// The seeded parent account, used by the tests that only read data.
		RoleMainActivity main = parentMain("xuesheng01_jz", "123456");
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Switching to the mine page first makes the test wait for its user name. This proves the
		// page loaded before it is left.
		tab(main, R.id.rb_location);
		assertEquals(2, pager.getCurrentItem());
		waitFor(() -> "张大明".equals(text(main, R.id.tv_username)));
		tab(main, R.id.rb_routeplan);
		assertEquals(1, pager.getCurrentItem());
		((ImageView) main.findViewById(R.id.civ_portrait)).setImageDrawable(null);
		// The home portrait was cleared just before switching back to page 0. The wait below
		// therefore passes only if resuming the page loads the picture again.
		tab(main, R.id.rb_navi);
		assertEquals(0, pager.getCurrentItem());
		waitFor(() -> pictureShown(main, R.id.civ_portrait)); // reloaded by the home page's onResume
	}

	@Test
	public void j27_homeShowsPortraitCarouselAndOpensTheTiles() throws Exception {
		// A controller is built here, not started through start, so carouselStopsWith can later
		// pause, stop and destroy this screen.
		ActivityController<RoleMainActivity> c = Robolectric.buildActivity(RoleMainActivity.class, login("xuesheng01_jz", "123456")).setup();
		RoleMainActivity main = c.get();
		waitFor(() -> pictureShown(main, R.id.civ_portrait));
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_home);
		// The carousel must advance on its own to page 2. The dots are told apart by the drawable
		// resource each background was created from: dot_focused under the current page,
		// dot_normal elsewhere.
		waitFor(() -> banner.getCurrentItem() == 2);
		assertEquals(R.drawable.dot_focused, shadowOf(main.findViewById(R.id.v_dot2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(main.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());

		GridView tiles = (GridView) main.findViewById(R.id.gv_home);
		// performItemClick needs a row view, so a fresh one comes from the adapter. Tile 0 must
		// open WebActivity with web_tag 11, and tile 1 must open the parent's question list.
		tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
		Intent web = nextStarted(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(11, web.getIntExtra("web_tag", -1));
		tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 1);
		assertEquals(ParsQuizActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Finishes by destroying the screen and checking that the carousel stops advancing.
		StudentJobsTest.carouselStopsWith(c, banner);
	}

	@Test
	public void j27_childQuestionsFilterPageAndOpenTheDetail() throws Exception {
		// A fresh child, so the parent's question list holds exactly the twelve questions added
		// below.
		String child = registerStudent();
		// The child's id is taken from the mobile login answer. It is needed because addQuestion
		// and myQueList are keyed by userId.
		String childId = new JSONObject(post("login.do?action=mobLogin", "userName", child, "password", "123456")).getString("userId");
		// Eleven questions go on subject "5/3" and the twelfth on "6/4". The twelfth is the only
		// one the 英语 filter must return later.
		for (int i = 1; i <= 12; i++)
			assertEquals("true", post("questionApp.do?action=addQuestion", "userId", childId, "subId", i == 12 ? "6/4" : "5/3",
					"qTitle", "问题" + i, "questionTxt", "内容" + i, "questionimg", ""));
		// The answers come back in pages, and the screen shows 10 rows first, so 问题12 may be on
		// either page. Both pages are searched, and that question gets the only reply.
		for (String page : new String[] { "1", "2" }) {
			JSONArray rows = new JSONObject(post("questionApp.do?action=myQueList", "userId", childId, "pageNo", page)).getJSONArray("queList");
			for (int i = 0; i < rows.length(); i++)
				if (rows.getJSONObject(i).getString("queTitle").equals("问题12"))
					post("questionApp.do?action=replyApp", "queId", rows.getJSONObject(i).getString("queId"), "replyTxt", "答案");
		}

		// Only the parent's login matters here. The main screen it returns is not used.
		parentMain(child + "_jz", "123456");
		// The page number is static and reset on pause; other tests leave instances that never paused.
		ReflectionHelpers.setStaticField(ParsQuizActivity.class, "pageNo", 1);
		// The screen finds its filter views once its window has the focus.
		ParsQuizActivity quiz = Robolectric.buildActivity(ParsQuizActivity.class, new Intent()).setup().windowFocusChanged(true).get();
		ListView list = (ListView) quiz.findViewById(R.id.lv_myquestion);
		// The first page holds 10 of the 12 questions.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// Paging: the last row is shown and the scrolling stops.
		list.setSelection(9);
		waitFor(() -> list.getLastVisiblePosition() == 9);
		// The scroll listener is read from AbsListView's private mOnScrollListener field so the
		// test can call it directly. The next page must bring the total to 12, appended once.
		StudentJobsTest.stopsTwiceThenShows(list, ReflectionHelpers.getField(list, "mOnScrollListener"), 12);

		// With no subject chosen, the check only toasts and loads nothing.
		click(quiz, R.id.ib_check);
		assertEquals("请选择学科", ShadowToast.getTextOfLatestToast());
		// The subject filter's popup is built from the screen's objects field, so the test waits
		// until the server has filled it.
		waitFor(() -> ReflectionHelpers.getField(quiz, "objects") != null);
		pick(quiz, R.id.lspinner_object, "英语");
		pick(quiz, R.id.lspinner_statue, "已回答");
		click(quiz, R.id.ib_check);
		StudentJobsTest.drag(list, 300, 100); // the list is touched before the new rows arrive
		// The 英语 and 已回答 filters together leave only the answered twelfth question.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("问题12", text(row, R.id.que_title));
		assertEquals("已回答", text(row, R.id.statues_show));

		// Tapping the row must open the shared question detail screen, tagged 家长 for the parent
		// role.
		clickRow(list, 0);
		Intent detail = nextStarted(quiz);
		assertEquals(StuQuizDetailedActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("家长", detail.getStringExtra("TAG_name"));
		Activity shown = start(StuQuizDetailedActivity.class, detail);
		// The reply text is trimmed before comparing, so surrounding whitespace in the layout or
		// the answer doesn't matter.
		waitFor(() -> "答案".equals(text(shown, R.id.tec_que).trim()));
		assertEquals("问题12", text(shown, R.id.titel));
	}

	/** Opens a filter's popup and picks the item with this text. */
	private static void pick(Activity activity, int spinner, String item) {
		click(activity, spinner);
		// The options list is looked up by R.id.list inside the content view of the latest popup
		// window.
		ListView options = (ListView) app().getLatestPopupWindow().getContentView().findViewById(R.id.list);
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (item.equals(String.valueOf(options.getAdapter().getItem(i)))) {
				clickRow(options, i);
				return;
			}
		// The error names the option that was missing, so a wrong popup is easy to spot.
		throw new AssertionError("no option " + item);
	}

	@Test
	public void j28_reportRowsOpenTheirWebPages() {
		RoleMainActivity main = parentMain("xuesheng01_jz", "123456");
		tab(main, R.id.rb_routeplan);
		// The parent's three report rows open WebActivity with web_tag 12, 13 and 14, that is 12
		// plus the row index.
		int[] rows = { R.id.rl_nengli, R.id.rl_qinfen, R.id.rl_tongji };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			Intent web = nextStarted(main);
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(12 + i, web.getIntExtra("web_tag", -1));
		}
	}

	@Test
	public void j29_mineShowsTheParentListsOrdersPaysAndLogsOut() {
		// The mine page must show the parent's name and the picture from civ_protaiture before the
		// list rows are used.
		RoleMainActivity main = parentMain("xuesheng01_jz", "123456");
		tab(main, R.id.rb_location);
		waitFor(() -> "张大明".equals(text(main, R.id.tv_username)));
		waitFor(() -> pictureShown(main, R.id.civ_protaiture));

		ListView mine = (ListView) main.findViewById(R.id.lv_mine);
		// Row 1 of the mine list opens the order list.
		clickRow(mine, 1);
		Intent ordersIntent = nextStarted(main);
		ParePayListActivity orders = start(ParePayListActivity.class, ordersIntent);
		ListView list = (ListView) orders.findViewById(R.id.lv_paylist);
		// The seeded parent has exactly one unpaid order.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View unpaid = list.getAdapter().getView(0, null, list);
		assertEquals("SO202601004", text(unpaid, R.id.tv_ordernum));
		assertEquals("￥200", text(unpaid, R.id.tv_payfees));
		// bt_yespay switches to the paid orders. That request is asynchronous, so the old rows
		// stay on screen at first.
		click(orders, R.id.bt_yespay);
		// Until the paid orders arrive, the unpaid ones shown keep their pay action.
		assertEquals("去支付", text(list.getAdapter().getView(0, null, list), R.id.gopaytv));
		waitFor(() -> "SO202511005".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_ordernum)));
		assertEquals("已支付", text(list.getAdapter().getView(0, null, list), R.id.gopaytv));
		// The selected switch button's text turns to the text_white color.
		assertEquals(orders.getResources().getColor(R.color.text_white), ((TextView) orders.findViewById(R.id.bt_yespay)).getCurrentTextColor());
		// bt_nopay switches back to the unpaid orders, so the first row is SO202601004 again.
		click(orders, R.id.bt_nopay);
		waitFor(() -> "SO202601004".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_ordernum)));
		// performClick returns true only when a click listener ran, so this asserts the row's pay
		// action is wired.
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.gopaytv).performClick());
		Intent payIntent = nextStarted(orders);
		// The amount passed on is a hundred times the shown one: ￥200 goes as "20000".
		assertEquals("20000", payIntent.getStringExtra("payfeess"));
		MyWXPayActivity pay = start(MyWXPayActivity.class, payIntent);
		// Confirming without a completed payment must end in the 支付未完成 message.
		click(pay, R.id.bt_ok);
		waitFor(() -> "支付未完成".equals(text(pay, R.id.tv_info)));

		// On the parent's logout dialog it is the cancel button that logs out. It starts
		// MainActivity and finishes the main screen.
		click(main, R.id.tv_canclebt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.bt_dialog_cancel).performClick());
		assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void j29_passwordChangeRefusesBadInputThenReloginsWithTheNew() throws Exception {
		// A fresh parent, so changing the password never touches the seeded account the other
		// tests log in with.
		String parent = registerStudent() + "_jz";
		RoleMainActivity main = parentMain(parent, "123456");
		tab(main, R.id.rb_location);
		// Row 0 of the mine list opens the password screen.
		clickRow((ListView) main.findViewById(R.id.lv_mine), 0);
		ParePassActivity pass = start(ParePassActivity.class, nextStarted(main));
		// The checks run in order: first the new password's length ("abc" has 3 characters, under
		// 6), then whether both entries match, and only then the old password on the server.
		type(pass, R.id.et_oldpass, "654321");
		type(pass, R.id.et_newpassone, "abc");
		type(pass, R.id.et_newpasstwo, "abc");
		click(pass, R.id.bt_passensure);
		assertEquals("新密码由6-16位数字或字母组成", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.et_newpassone, "abc1234");
		click(pass, R.id.bt_passensure);
		assertEquals("两次输入的密码不一致，请查证后重试", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.et_newpasstwo, "abc1234");
		click(pass, R.id.bt_passensure);
		// The format checks pass now, so the server itself must reject the wrong old password.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(pass, R.id.et_oldpass, "123456");
		click(pass, R.id.bt_passensure);
		// The success dialog appears only after the server answers, so the test waits for it to
		// show.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ensure).performClick());
		assertEquals(MainActivity.class.getName(), nextStarted(pass).getComponent().getClassName());
		// parentMain asserts the login reaches RoleMainActivity, which proves the new password
		// took effect.
		assertNotNull(parentMain(parent, "abc1234"));
	}
}
