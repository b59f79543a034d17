/*
 * Robolectric tests drive the tutor's settings sections, the ID-card screen and the album the way
 * a user would: they log in, open a screen, type and tap, then check the toasts, the field texts
 * and what a reopened screen reads back from the test server. Several screens refresh by starting
 * a new copy of themselves and finishing, so restarted() follows that hand-off. The camera is
 * imitated by shot(), which writes a file at the capture intent's EXTRA_OUTPUT path and delivers
 * RESULT_OK. recreatedWithShot() destroys and rebuilds a screen while the camera is open. Tests
 * that change stored data register a fresh account.
 */
package com.melreto.stipend;

import static com.melreto.stipend.TutorJobsTest.clickRow;
import static com.melreto.stipend.TutorJobsTest.register;
import static com.melreto.stipend.TutorJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melreto.stipend.codes.ImageBox;
import com.melreto.stipend.communals.PicturePlusActivity;
import com.melreto.stipend.teachers.TchIcdActivity;
import com.melreto.stipend.teachers.TeacherMainActivity;
import com.melreto.stipend.teachers.TeacherAlbumActivity;
import com.melreto.stipend.teachers.TeacherSettingActivity;
import com.melreto.stipend.utlis.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;

/** J34-J36: the tutor's settings, ID verification and album. */
public class TutorSettingsJobsTest extends AppTestBase {

	/**
	 * shot() writes these bytes as the picture the camera took. The wide-photo test writes its own
	 * image with ImageIO instead, because it needs a known width.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

	/** As on a device: Robolectric starts with external storage removed. */
	@Before
	public void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The extra selects the section the screen opens with. In these tests 0 is basic info, 1
	 * teaching experience, 2 achievements, 3 phone, email and password, and 5 certificates.
	 */
	private static TeacherSettingActivity setting(int key) {
		return start(TeacherSettingActivity.class, new Intent().putExtra("intentsetkey", key));
	}

	/** The screen restarted by refresh(). */
	private static <T extends Activity> T restarted(Activity a, Class<T> cls) {
		// Under Robolectric, startActivity only records the intent and starts nothing. The helper
		// therefore takes the intent the old screen sent, checks that the old screen is closing,
		// and starts the new one itself.
		Intent next = nextStarted(a);
		assertTrue(a.isFinishing());
		return start(cls, next);
	}

	private static void date(int year, int month, int day) {
		// The dialog the last tap opened is the picker. The field's text is only set when its
		// positive button is pressed, so updateDate alone would change nothing.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		ok(d);
	}

	/** Its button handler runs through the looper. */
	private static void ok(AlertDialog d) {
		// performClick returns true only when a listener is attached, so its result is not checked
		// here.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private static Dialog dialog(Activity a, int id) {
		// getLatestDialog is the dialog this click opened, as long as the click shows one
		// synchronously.
		click(a, id);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a photo slot, takes "camera" in dialog_headchange and returns a picture as the camera would. */
	private static File camera(Activity a, Dialog headchange) throws Exception {
		// Asserting the click's result makes the test fail at once if the option has no click
		// listener.
		assertTrue(headchange.findViewById(R.id.tv_camera).performClick());
		return shot(a, nextStarted(a));
	}

	/**
	 * The system destroys the screen while the camera (started by capture) is open and creates it
	 * again; the picture comes back before the new screen resumes.
	 */
	private static <T extends Activity> T recreatedWithShot(ActivityController<T> screen, Class<T> cls, Intent capture) throws Exception {
		// The order is pause, save state, stop, destroy, as Android does when it kills a screen in
		// the background. The new instance inherits no fields from the old one, only this Bundle.
		// So the screen can place the photo only if it saved whatever it needs in its instance
		// state.
		Bundle state = new Bundle();
		screen.pause().saveInstanceState(state).stop().destroy();
		ActivityController<T> again = Robolectric.buildActivity(cls, new Intent()).create(state).start().restoreInstanceState(state).postCreate(state);
		// Android delivers onActivityResult before onResume, so the result goes in after
		// postCreate and before resume().
		shot(again.get(), capture);
		return again.resume().visible().get();
	}

	/** The camera, started by capture, writes its picture and returns to a. */
	private static File shot(Activity a, Intent capture) throws Exception {
		// getPath of the EXTRA_OUTPUT Uri is used as a file path, so this works only when the
		// screen passes a file Uri.
		File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output folder may not exist yet in Robolectric's storage. Without mkdirs,
		// Files.write would throw.
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), PNG);
		// The data is null, as from a camera that was given EXTRA_OUTPUT. receiveResult finds the
		// request code by matching the capture intent against the screen's pending requests.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		return out;
	}

	/**
	 * Checks that invalid input is refused before saving and that the saved values come back on a
	 * new screen. The nickname must be 4 to 16 characters, and the teaching years must pass a
	 * format check that "五年" fails and "6" passes.
	 */
	@Test
	public void j34_basicInfoSavedAndShownAgain() {
		login("laoshi02", "123456");
		TeacherSettingActivity a = setting(0);
		// The account name appears only once the profile has loaded, so the checks below wait for
		// it.
		waitFor(() -> text(a, R.id.tv_zhanghao).equals("laoshi02"));
		assertEquals("王芳", text(a, R.id.et_xingming));
		assertEquals("硕士", text(a, R.id.tv_xueli));
		type(a, R.id.et_nicheng, "ab");
		click(a, R.id.bt_updata);
		assertEquals("昵称长度为4到16个字符", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_nicheng, "wangfang");
		click(a, R.id.tv_shengri);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear()); // opens at today
		// DatePicker months start at 0, so date(1990, 4, 6) shows as 1990-5-6.
		date(1990, 4, 6);
		assertEquals("1990-5-6", text(a, R.id.tv_shengri));
		click(a, R.id.tv_xueli);
		AlertDialog education = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row index 3 of the education list is the one shown as 本科.
		clickRow(education.getListView(), 3);
		ok(education);
		assertEquals("本科", text(a, R.id.tv_xueli));
		type(a, R.id.et_biyeyuanxiao, "西北大学");
		type(a, R.id.et_zhuanye, "英语教育");
		type(a, R.id.et_jiaoling, "五年");
		type(a, R.id.et_qianming, "认真 负责");
		click(a, R.id.bt_updata);
		assertEquals("教龄填写不符合规则", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_jiaoling, "6");
		click(a, R.id.bt_updata);
		// After a successful save the screen closes itself, and the "saved" toast follows.
		waitFor(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// A new screen reads everything back from the server, so these checks cover storage and
		// not just the old views.
		TeacherSettingActivity again = setting(0);
		waitFor(() -> text(again, R.id.et_nicheng).equals("wangfang"));
		assertEquals("1990-5-6", text(again, R.id.tv_shengri));
		assertEquals("本科", text(again, R.id.tv_xueli));
		assertEquals("西北大学", text(again, R.id.et_biyeyuanxiao));
		assertEquals("6", text(again, R.id.et_jiaoling));
		// The space typed in the signature does not survive the round trip; the stored value reads
		// back without it.
		assertEquals("认真负责", text(again, R.id.et_qianming));
	}

	/**
	 * Adds, edits and deletes one teaching-experience entry, then adds one achievement. Each save
	 * restarts the screen, so every step continues on the instance restarted() returns.
	 */
	@Test
	public void j34_experienceAndAchievementsAddedEditedAndDeleted() throws Exception {
		// The fresh account has no experience yet, which the "none yet" toast below requires.
		// nanoTime % 1000000 keeps the suffix to at most six digits.
		String user = "jl" + System.nanoTime() % 1000000;
		register(user, "网络导师", "realName", "周老师");
		login(user, "123456");
		TeacherSettingActivity a = setting(1);
		waitFor(() -> "暂无教学经历，请添加".equals(ShadowToast.getTextOfLatestToast()));
		// The title bar's right button reveals the add form.
		click(a, R.id.titel_right);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_jiaoxuejingli).getVisibility());
		// With no start date picked, saving is refused with "choose a start time".
		click(a, R.id.bt_oupdata);
		assertEquals("选择开始时间", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_starttime);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear()); // opens at today
		// The zero-based month 8 shows as 9, so the row below reads 2015年9月--2018年7月.
		date(2015, 8, 1);
		click(a, R.id.tv_endtime);
		date(2018, 6, 1);
		type(a, R.id.et_jinglixiangqing, "短");
		click(a, R.id.bt_oupdata);
		// One character is refused; the description must be 20 to 300 characters.
		assertEquals("描述内容在20到300字之间", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_jinglixiangqing, "在一所中学担任初中数学教师，负责两个班级的日常教学。");
		click(a, R.id.bt_oupdata);
		TeacherSettingActivity b = restarted(a, TeacherSettingActivity.class);
		ListView rows = (ListView) b.findViewById(R.id.lv_jiaoxue);
		waitFor(() -> rows.getAdapter() != null);
		// Building row 0 straight from the adapter avoids relying on the ListView having been laid
		// out.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("2015年9月--2018年7月", ((android.widget.TextView) row.findViewById(R.id.tv_time)).getText().toString());
		// The row's edit control puts that entry back into the form, with its start month shown.
		assertTrue(row.findViewById(R.id.resettext).performClick());
		assertEquals("2015年9月", text(b, R.id.tv_starttime));
		type(b, R.id.et_jinglixiangqing, "在一所中学担任初中数学教师，负责三个班级的日常教学。");
		click(b, R.id.bt_oupdata);
		TeacherSettingActivity e = restarted(b, TeacherSettingActivity.class);
		ListView edited = (ListView) e.findViewById(R.id.lv_jiaoxue);
		waitFor(() -> edited.getAdapter() != null);
		// Still one row after saving, so the edit replaced the entry rather than adding a second
		// one.
		assertEquals(1, edited.getAdapter().getCount());
		View row1 = edited.getAdapter().getView(0, null, edited);
		assertEquals("在一所中学担任初中数学教师，负责三个班级的日常教学。", ((android.widget.TextView) row1.findViewById(R.id.tv_info)).getText().toString());
		// The row's delete control removes the entry. The restarted screen then shows the "none
		// yet" toast again.
		assertTrue(row1.findViewById(R.id.cancle).performClick());
		restarted(e, TeacherSettingActivity.class);
		waitFor(() -> "暂无教学经历，请添加".equals(ShadowToast.getTextOfLatestToast()));

		TeacherSettingActivity c = setting(2);
		waitFor(() -> "暂无成果分享，请添加".equals(ShadowToast.getTextOfLatestToast()));
		click(c, R.id.titel_right);
		click(c, R.id.bt_oupdata);
		// Achievements need a title of 1 to 12 characters, checked before the other fields.
		assertEquals("标题在1到12个字符之间", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_cgname, "优秀教师");
		click(c, R.id.tv_endtime);
		date(2019, 5, 1);
		type(c, R.id.et_jinglixiangqing, "因教学成绩突出获评区级优秀教师称号，所带班级成绩优异。");
		click(c, R.id.bt_oupdata);
		TeacherSettingActivity d = restarted(c, TeacherSettingActivity.class);
		ListView rows2 = (ListView) d.findViewById(R.id.lv_jiaoxue);
		waitFor(() -> rows2.getAdapter() != null);
		View row2 = rows2.getAdapter().getView(0, null, rows2);
		assertEquals("优秀教师", ((android.widget.TextView) row2.findViewById(R.id.jiaoxuejingli_title)).getText().toString());
		// Only an end date was set. Month 5 from the picker shows as 6.
		assertEquals("2019年6月", ((android.widget.TextView) row2.findViewById(R.id.tv_time)).getText().toString());
	}

	/**
	 * Changes the phone number after SMS verification and the email after a format check. Each
	 * change restarts the screen, which then shows the new value.
	 */
	@Test
	public void j34_securityChangesPhoneAndEmail() {
		login("laoshi02", "123456");
		TeacherSettingActivity a = setting(3);
		waitFor(() -> text(a, R.id.tv_tel).equals("13800000004"));
		Dialog phone = dialog(a, R.id.tv_change_tel);
		assertTrue(phone.findViewById(R.id.tb_getcode).performClick());
		waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) phone.findViewById(R.id.et_phonecode)).setText("x" + server.lastSmsCode("13800000004"));
		// The code entered just above has an extra leading "x", so the server rejects it as wrong
		// or expired.
		phone.findViewById(R.id.bt_next).performClick();
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) phone.findViewById(R.id.et_phonecode)).setText(server.lastSmsCode("13800000004"));
		// This is the exact code server.lastSmsCode reports for that number. The dialog then gives
		// way to the one for the new number.
		phone.findViewById(R.id.bt_next).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != phone);
		Dialog newPhone = ShadowDialog.getLatestDialog();
		((EditText) newPhone.findViewById(R.id.et_newphone)).setText("13900000004");
		newPhone.findViewById(R.id.bt_ok).performClick();
		TeacherSettingActivity b = restarted(a, TeacherSettingActivity.class);
		assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(b, R.id.tv_tel).equals("13900000004"));

		Dialog email = dialog(b, R.id.tv_change_email);
		((EditText) email.findViewById(R.id.et_newemail)).setText("wf.mail.example");
		// An address without "@" is refused on the spot, with no server call.
		email.findViewById(R.id.bt_dialog_ensure).performClick();
		assertEquals("邮箱地址不符合规则", ShadowToast.getTextOfLatestToast());
		((EditText) email.findViewById(R.id.et_newemail)).setText("wf@mail.example");
		email.findViewById(R.id.bt_dialog_ensure).performClick();
		TeacherSettingActivity c = restarted(b, TeacherSettingActivity.class);
		waitFor(() -> text(c, R.id.tv_email).equals("wf@mail.example"));
	}

	@Test
	public void j34_passwordChangedAfterItsChecks() throws Exception {
		String user = "pw" + System.nanoTime() % 1000000;
		register(user, "网络导师", "realName", "吴老师");
		login(user, "123456");
		TeacherSettingActivity a = setting(3);
		type(a, R.id.et_oldpas, "654321");
		type(a, R.id.et_newpass_frist, "abc12345");
		type(a, R.id.et_newpass_second, "abc1234");
		click(a, R.id.bt_changpass);
		// The mismatch toast is read without waiting, so the two new entries are compared before
		// anything goes to the server.
		assertEquals("两次输入的密码不一致，请查证后重试", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_newpass_second, "abc12345");
		click(a, R.id.bt_changpass);
		// The wrong old password needs waitFor, so that check comes back from the server.
		waitFor(() -> "原密码输入不正确".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.et_oldpas, "123456");
		click(a, R.id.bt_changpass);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ensure) != null);
		// Logging in with the new password opening the main screen proves the change was stored.
		assertEquals(TeacherMainActivity.class.getName(), login(user, "abc12345").getComponent().getClassName());
	}

	@Test
	public void j34_certificatesUploadedAndPending() throws Exception {
		String user = "zs" + System.nanoTime() % 1000000;
		register(user, "网络导师", "realName", "郑老师");
		login(user, "123456");
		TeacherSettingActivity a = setting(5);
		waitFor(() -> text(a, R.id.bt_xueli).equals("保存……"));
		click(a, R.id.bt_xueli);
		// Saving before any picture is chosen is refused with "picture cannot be empty".
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog(a, R.id.add_xueli).findViewById(R.id.tv_localphoto).performClick());
		// The next started intent is the gallery pick. Its result carries only a content Uri.
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = nextStarted(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropped picture comes back as a Bitmap in the "data" extra, not as a file.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		click(a, R.id.bt_xueli);
		TeacherSettingActivity b = restarted(a, TeacherSettingActivity.class);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(b, R.id.bt_xueli).equals("审核中……"));
		assertFalse(b.findViewById(R.id.bt_xueli).isEnabled());
		assertEquals("保存……", text(b, R.id.bt_addjszgz));
	}

	@Test
	public void j35_idCardSubmittedAndUnderReview() throws Exception {
		String user = "sf" + System.nanoTime() % 1000000;
		register(user, "网络导师", "realName", "冯老师");
		login(user, "123456");
		// These are written before the screen is built, so its onCreate reads them into the form.
		SharePreferenceUtils.putString(RuntimeEnvironment.getApplication(), "idname", "冯晓");
		SharePreferenceUtils.putString(RuntimeEnvironment.getApplication(), "idnumber", "6101021990");
		// setup() runs the screen up to resumed. The controller is kept because recreatedWithShot
		// needs it to destroy this instance.
		ActivityController<TchIcdActivity> screen = Robolectric.buildActivity(TchIcdActivity.class, new Intent()).setup();
		TchIcdActivity first = screen.get();
		assertEquals("冯晓", text(first, R.id.et_idname));
		click(first, R.id.bt_upicardpic);
		// The 10-digit number from preferences fails the format check. The 18-character number
		// with a final X passes.
		assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
		type(first, R.id.et_idmunber, "61010219900101123X");
		click(first, R.id.bt_upicardpic);
		assertEquals("手持身份证照片不能为空", ShadowToast.getTextOfLatestToast());
		// The screen is created again while the camera is open: the photo still goes to its slot.
		assertTrue(dialog(first, R.id.iv_icard_paic).findViewById(R.id.tv_camera).performClick());
		Intent capture = nextStarted(first);
		TchIcdActivity a = recreatedWithShot(screen, TchIcdActivity.class, capture);
		// The front photo is gone before the upload: the upload fails and the screen says so.
		File back = camera(a, dialog(a, R.id.iv_icard_back));
		// A deleted file makes the upload itself fail, after every form check has passed.
		assertTrue(back.delete());
		click(a, R.id.bt_upicardpic);
		// This is the dialog the upload showed. It must be closed once the failure toast appears.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> "上传失败……，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
		Files.write(back.toPath(), PNG); // the photo is back (both shots may share a file: names go down to the second)
		click(a, R.id.bt_upicardpic);
		TchIcdActivity b = restarted(a, TchIcdActivity.class);
		waitFor(() -> text(b, R.id.bt_upicardpic).equals("审核中……"));
		assertEquals("冯晓", text(b, R.id.et_idname));
		assertEquals("61010219900101123X", text(b, R.id.et_idmunber));
		// After a successful submission the saved draft name is cleared.
		assertEquals("", SharePreferenceUtils.getString(b, "idname", ""));
	}

	@Test
	public void j36_albumShowsSwipesAndUploads() throws Exception {
		login("laoshi01", "123456");
		ActivityController<TeacherAlbumActivity> screen = Robolectric.buildActivity(TeacherAlbumActivity.class, new Intent()).setup();
		TeacherAlbumActivity first = screen.get();
		GridView grid = (GridView) first.findViewById(R.id.gv_addpic);
		waitFor(() -> grid.getAdapter() != null);
		int n = ImageBox.imagePaths.size();
		assertTrue(n >= 2);
		assertEquals(n + 1, grid.getAdapter().getCount());
		click(first, R.id.tv_uploadpic);
		// With nothing new added, upload refuses with "no new pictures added".
		assertEquals("没有添加新的图片", ShadowToast.getTextOfLatestToast());

		clickRow(grid, 1);
		Intent plus = nextStarted(first);
		assertEquals(0, plus.getIntExtra("position", -1));
		PicturePlusActivity p = start(PicturePlusActivity.class, plus);
		View picture = p.findViewById(R.id.iv_pluspic);
		// The two swipe directions are opposite. The first one asks for a picture before the
		// first, which the viewer refuses. The loop then moves forward n−1 times, for example
		// 0→1→2 for n=3, without a new toast. One more swipe hits the end.
		swipe(picture, 100, 300);
		assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i < n; i++) {
			swipe(picture, 300, 100);
		}
		assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
		swipe(picture, 300, 100);
		assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());

		clickRow(grid, 0);
		camera(first, ShadowDialog.getLatestDialog());
		// One new photo adds one tile: n pictures, the add tile and the new one.
		assertEquals(n + 2, grid.getAdapter().getCount());
		click(first, R.id.tv_uploadpic);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		// A gallery picture that its provider has no row for: the screen says so and adds nothing.
		clickRow(grid, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_localphoto).performClick());
		// Robolectric's media provider has no row for this Uri, so the screen cannot resolve the
		// picture.
		shadowOf(first).receiveResult(nextStarted(first), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(n + 2, grid.getAdapter().getCount());
		// The screen is created again while the camera is open: the photo is still added and uploaded.
		clickRow(grid, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick());
		Intent capture = nextStarted(first);
		// Tile count after recreation: the reloaded album has n+1 pictures (the earlier upload is
		// now stored), plus the add tile, plus the new shot, so the screen waits for n+3.
		TeacherAlbumActivity a = recreatedWithShot(screen, TeacherAlbumActivity.class, capture);
		GridView shown = (GridView) a.findViewById(R.id.gv_addpic);
		waitFor(() -> shown.getAdapter().getCount() == n + 3);
		click(a, R.id.tv_uploadpic);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		TeacherAlbumActivity again = start(TeacherAlbumActivity.class, new Intent());
		GridView grid2 = (GridView) again.findViewById(R.id.gv_addpic);
		waitFor(() -> grid2.getAdapter() != null);
		// A new screen showing n+3 tiles means both uploads were stored.
		assertEquals(n + 3, grid2.getAdapter().getCount());
	}

	/** J36: on a dense screen a wide photo taken for the album is shown subsampled to about the screen's width. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "xxhdpi")
	public void j36_wideAlbumPhotoIsShownSubsampled() throws Exception {
		login("laoshi01", "123456");
		// The xxhdpi qualifier gives the dense screen the assertion below depends on.
		TeacherAlbumActivity a = start(TeacherAlbumActivity.class, new Intent());
		GridView grid = (GridView) a.findViewById(R.id.gv_addpic);
		waitFor(() -> grid.getAdapter() != null);
		int n = ImageBox.imagePaths.size();
		clickRow(grid, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick());
		Intent capture = nextStarted(a);
		File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		// ImageIO writes a real image with a known size, so the decoded width shows whether the
		// picture was subsampled.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4000, 10, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		// The new photo is the last tile: after the add tile and the n earlier pictures, it sits
		// at index n+1.
		clickRow(grid, n + 1);
		PicturePlusActivity p = start(PicturePlusActivity.class, nextStarted(a));
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) p.findViewById(R.id.iv_pluspic)).getDrawable()).getBitmap();
		assertEquals(1000, shown.getWidth()); // 4000 px over a 960 px wide screen: one pixel in four
	}
}
