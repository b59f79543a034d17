/*
 * Registers students on the class-code, school-code and no-code paths, and a tutor, by filling the
 * registration forms and following each screen the app starts. Every registration uses a generated
 * user name and phone number. Each SMS code is read back from the server through
 * server.lastSmsCode. Each successful path ends on SuccessRegistActivity and is then proven by a
 * login that reaches the role's main screen. Popup picks wait for the popup list to show the
 * wanted text, because several lists are filled from server answers.
 */
package com.melreto.stipend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melreto.stipend.communals.GradeChooeseStudentActivity;
import com.melreto.stipend.communals.RegisterStudentActivity;
import com.melreto.stipend.communals.RegisterTeacherActivity;
import com.melreto.stipend.communals.SchoolIDStudentActivity;
import com.melreto.stipend.communals.SuccessRegistActivity;
import com.melreto.stipend.teachers.TeacherMainActivity;
import com.melreto.stipend.widgets.TimeButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** J6-J10: student registration on its three paths, the registration helpers, tutor registration. */
public class RegistrationJobsTest extends AppTestBase {

	/**
	 * One shared generator, used for the random suffixes of user names and phone numbers.
	 */
	private static final Random RANDOM = new Random();

	/** J6: with a class code the form registers directly; the new student logs in. */
	@Test
	public void studentRegistersWithAClassCodeAndLogsIn() {
		// The class-code path goes from the form straight to the success screen, with no stage or
		// grade step.
		RegisterStudentActivity reg = start(RegisterStudentActivity.class, new Intent());
		String user = fillStudentForm(reg);
		type(reg, R.id.et_classcode, "BJ1001");
		click(reg, R.id.bt_next);
		showsStudentSuccess(nextStarted(reg), user);
		assertEquals(RoleMainActivity.class.getName(), login(user, "abc123").getComponent().getClassName());
	}

	/** J7: with a school code the SMS code is checked, then stage, grade and class are picked. */
	@Test
	public void studentRegistersWithASchoolCodeAndLogsIn() {
		RegisterStudentActivity reg = start(RegisterStudentActivity.class, new Intent());
		((RadioGroup) reg.findViewById(R.id.rg_cas)).check(R.id.rb_schoolcode);
		// The form is filled after the school-code option is checked.
		String user = fillStudentForm(reg);
		type(reg, R.id.et_schoolcode, "PX2001");
		click(reg, R.id.bt_next);
		Intent next = nextStarted(reg);
		assertEquals(GradeChooeseStudentActivity.class.getName(), next.getComponent().getClassName());
		GradeChooeseStudentActivity grade = start(GradeChooeseStudentActivity.class, next);
		// The screen is given window focus by hand before its pickers are used.
		grade.onWindowFocusChanged(true);
		// The school name shown is looked up from the code PX2001.
		assertEquals("启航培训学校", text(grade, R.id.tv_schname));
		click(grade, R.id.tv_xueduan);
		pick("初中(三年制)");
		assertEquals("七年级", text(grade, R.id.tv_nianji)); // a stage pick resets the grade to that stage's first
		click(grade, R.id.tv_nianji);
		pick("八年级");
		assertEquals("八年级", text(grade, R.id.tv_nianji));
		// Stage and grade come from the picks above. No class is picked by the test before
		// finishing.
		click(grade, R.id.bt_next);
		showsStudentSuccess(nextStarted(grade), user);
		assertEquals(RoleMainActivity.class.getName(), login(user, "abc123").getComponent().getClassName());
	}

	/** J8: with no code the student picks province, city, county, stage and school from the server's lists. */
	@Test
	public void studentRegistersWithNoCodeAndLogsIn() {
		// Leaving every code empty leads to SchoolIDStudentActivity.
		RegisterStudentActivity reg = start(RegisterStudentActivity.class, new Intent());
		String user = fillStudentForm(reg);
		click(reg, R.id.bt_next);
		Intent next = nextStarted(reg);
		assertEquals(SchoolIDStudentActivity.class.getName(), next.getComponent().getClassName());
		SchoolIDStudentActivity school = start(SchoolIDStudentActivity.class, next);
		school.onWindowFocusChanged(true);
		// Waits until the default grade is filled in, so the province pick isn't overtaken by the
		// initial load.
		waitFor(() -> text(school, R.id.tv_grade).length() > 0);
		click(school, R.id.tv_province);
		// One province pick fills city, county and school from the server's lists.
		pick("四川省");
		waitFor(() -> "武侯实验小学".equals(text(school, R.id.tv_school)));
		assertEquals("成都市", text(school, R.id.tv_city));
		assertEquals("武侯区", text(school, R.id.tv_county));
		click(school, R.id.tv_section);
		pick("初中(三年制)");
		waitFor(() -> "七年级".equals(text(school, R.id.tv_grade)));
		assertEquals("", text(school, R.id.tv_school)); // 武侯区 has no middle school: the primary school is not kept
		click(school, R.id.tv_section);
		// Switching back to the primary stage brings the county's primary school back.
		pick("小学(五年制)");
		waitFor(() -> "武侯实验小学".equals(text(school, R.id.tv_school)));
		click(school, R.id.bt_next);
		showsStudentSuccess(nextStarted(school), user);
		assertEquals(RoleMainActivity.class.getName(), login(user, "abc123").getComponent().getClassName());
	}

	/** J9: the check buttons answer from the store, and the three help rows explain their codes. */
	@Test
	public void checkButtonsAndHelpDialogsShowTheirAnswers() {
		// Each check button asks the server, so dialogAfterClick is told to wait for a new dialog.
		RegisterStudentActivity reg = start(RegisterStudentActivity.class, new Intent());
		type(reg, R.id.et_classcode, "BJ1001");
		assertEquals("查询结果：\n高新第一中学 初一（1）班", dialogAfterClick(reg, R.id.bt_checkclasscode, true));
		type(reg, R.id.et_classcode, "XX0000");
		assertEquals("查询结果：\n不存在该班级邀请码", dialogAfterClick(reg, R.id.bt_checkclasscode, true));
		((RadioGroup) reg.findViewById(R.id.rg_cas)).check(R.id.rb_schoolcode);
		type(reg, R.id.et_schoolcode, "PX2001");
		assertEquals("查询结果：\n启航培训学校", dialogAfterClick(reg, R.id.bt_checkschoolcode, true));
		type(reg, R.id.et_tgcode, "TG3001");
		assertEquals("查询结果：\n初中数学李明", dialogAfterClick(reg, R.id.bt_checktgcode, true));
		type(reg, R.id.et_username, "xuesheng01");
		assertEquals("对不起\n该用户名已经被注册，暂不可以使用，请重新输入", dialogAfterClick(reg, R.id.bt_checkusername, true));
		// A newly generated name must be reported as free.
		type(reg, R.id.et_username, newUserName());
		assertEquals("恭喜\n该用户名可以使用", dialogAfterClick(reg, R.id.bt_checkusername, true));

		// The help rows show fixed text at once, so there is no wait for a new dialog.
		assertTrue(dialogAfterClick(reg, R.id.ll_cc, false).startsWith("什么是班级邀请码？\n"));
		assertTrue(dialogAfterClick(reg, R.id.ll_sc, false).startsWith("什么是学校邀请码？\n"));
		assertTrue(dialogAfterClick(reg, R.id.ll_tgcode, false).startsWith("什么是推广码？\n"));
		RegisterTeacherActivity teacher = start(RegisterTeacherActivity.class, new Intent());
		// The tutor's help text follows its heading with a blank line, unlike the student's.
		assertTrue(dialogAfterClick(teacher, R.id.ll_tgc, false).startsWith("什么是推广码？\n\n"));
	}

	/** J9: the SMS button sends a code to the phone and starts its countdown; a bad number is refused. */
	@Test
	public void smsButtonSendsACodeAndCountsDown() {
		RegisterStudentActivity reg = start(RegisterStudentActivity.class, new Intent());
		TimeButton button = (TimeButton) reg.findViewById(R.id.tb_smscode);
		// A 5-digit number is refused before any code is sent.
		type(reg, R.id.et_telephone, "12345");
		click(reg, R.id.tb_smscode);
		waitFor(() -> "电话号码不能为空或者填写不正确".equals(ShadowToast.getTextOfLatestToast()));
		String phone = newPhone();
		type(reg, R.id.et_telephone, phone);
		click(reg, R.id.tb_smscode);
		waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// Once sent, the button stays disabled and counts down, e.g. "59秒后重发".
		assertFalse(button.isEnabled());
		assertTrue(button.getText().toString().matches("\\d+秒后重发"));
		// The server keeps the last code it sent to each phone, and that code has six digits.
		assertTrue(server.lastSmsCode(phone).matches("\\d{6}"));
	}

	/** J9: a taken user name, an empty code field and a wrong SMS code stop the registration with their messages. */
	@Test
	public void takenNameEmptyCodeAndWrongCodeAreRefused() {
		RegisterStudentActivity reg = start(RegisterStudentActivity.class, new Intent());
		fillStudentForm(reg);
		// Keeps the correct code so it can be typed back after the wrong ones.
		String code = ((TextView) reg.findViewById(R.id.et_smscode)).getText().toString();
		type(reg, R.id.et_smscode, "");
		click(reg, R.id.bt_next);
		waitFor(() -> "验证码输入不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// Picks a code that surely differs from the real one: 000000, or 111111 if the real code
		// happens to be 000000.
		type(reg, R.id.et_smscode, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.bt_next);
		waitFor(() -> "验证码错误或已过期，请重试".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.et_classcode, "BJ1001");
		click(reg, R.id.bt_next);
		// With a class code filled in, the same wrong code gives the shorter message.
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// Everything is valid except the taken name, so the screen must refuse it and stay open.
		type(reg, R.id.et_username, "xuesheng01");
		type(reg, R.id.et_smscode, code);
		click(reg, R.id.bt_next);
		waitFor(() -> "该用户名已经被注册，暂不可以使用，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	/** J10: a tutor registers with stage and subject; the success screen's button opens the login screen. */
	@Test
	public void tutorRegistersAndGoesToLogin() {
		RegisterTeacherActivity reg = start(RegisterTeacherActivity.class, new Intent());
		// Window focus is given by hand before the stage and subject pickers are used.
		reg.onWindowFocusChanged(true);
		String user = newUserName();
		String phone = newPhone();
		// Tutors register with a promotion code instead of a class or school code.
		type(reg, R.id.et_tgcode, "TG3002");
		type(reg, R.id.et_username, user);
		type(reg, R.id.et_passwordf, "abc123");
		type(reg, R.id.et_passwords, "abc123");
		type(reg, R.id.et_realname, "周老师");
		type(reg, R.id.et_telephone, phone);
		click(reg, R.id.tb_smscode);
		waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// Types the code the server actually sent to this phone.
		type(reg, R.id.et_smscode, server.lastSmsCode(phone));
		click(reg, R.id.tv_xueduan);
		pick("初中");
		click(reg, R.id.tv_xueke);
		pick("数学");
		click(reg, R.id.bt_next);
		Intent next = nextStarted(reg);
		assertEquals(SuccessRegistActivity.class.getName(), next.getComponent().getClassName());
		SuccessRegistActivity done = start(SuccessRegistActivity.class, next);
		assertEquals("恭喜您成功注册网络导师用户", text(done, R.id.tv_gx));
		// The tutor's success screen hides relativeLayout3, which the student screen uses to show
		// the accounts.
		assertEquals(View.GONE, done.findViewById(R.id.relativeLayout3).getVisibility());
		click(done, R.id.bt_gologin);
		assertEquals(MainActivity.class.getName(), nextStarted(done).getComponent().getClassName());
		// The new tutor's login must reach TeacherMainActivity rather than RoleMainActivity.
		assertEquals(TeacherMainActivity.class.getName(), login(user, "abc123").getComponent().getClassName());
	}

	/** Fills the account fields of the student form and asks for an SMS code, which it types in. */
	private static String fillStudentForm(RegisterStudentActivity reg) {
		String user = newUserName();
		String phone = newPhone();
		type(reg, R.id.et_username, user);
		type(reg, R.id.et_passwordf, "abc123");
		type(reg, R.id.et_passwords, "abc123");
		type(reg, R.id.et_realname, "王小红");
		// The email is built from the user name, so it is unique as well.
		type(reg, R.id.et_email, user + "@mail.example");
		type(reg, R.id.et_telephone, phone);
		// The code must be requested, and the sent toast seen, before lastSmsCode has a code for
		// this phone.
		click(reg, R.id.tb_smscode);
		waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.et_smscode, server.lastSmsCode(phone));
		return user;
	}

	/**
	 * A student's success screen shows both accounts: the user name and the parent account, which
	 * is that name plus "_jz".
	 */
	private static void showsStudentSuccess(Intent next, String user) {
		assertEquals(SuccessRegistActivity.class.getName(), next.getComponent().getClassName());
		SuccessRegistActivity done = start(SuccessRegistActivity.class, next);
		assertEquals("恭喜您成功注册学生用户", text(done, R.id.tv_gx));
		assertEquals(user, text(done, R.id.usernamel));
		assertEquals(user + "_jz", text(done, R.id.jzzh));
	}

	/** Clicks and returns the text of the tips dialog it opens (waiting for the server when asked). */
	private static String dialogAfterClick(Activity activity, int id, boolean answered) {
		// Remembers the latest dialog, so a server-answered click can be awaited as the arrival of
		// a different dialog.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		click(activity, id);
		if (answered) {
			waitFor(() -> ShadowDialog.getLatestDialog() != before);
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		String shown = ((TextView) dialog.findViewById(R.id.tv_dialog_exposition)).getText().toString();
		// Closes the dialog through its confirm button before returning, so the next click starts
		// from a clean screen.
		dialog.findViewById(R.id.bt_tipsensure).performClick();
		return shown;
	}

	/** Picks an item in the latest popup list once it shows it. */
	private static void pick(String item) {
		// A one-element array, because the lambda can't assign a local variable.
		final ListView[] list = new ListView[1];
		waitFor(() -> {
			PopupWindow popup = app().getLatestPopupWindow();
			// Stays null while there is no popup or it isn't showing, so the wait keeps polling
			// until the list is up.
			list[0] = popup == null || !popup.isShowing() ? null : (ListView) popup.getContentView().findViewById(R.id.list);
			return list[0] != null && position(list[0], item) >= 0;
		});
		int position = position(list[0], item);
		// The ListView itself is passed as the row view. The position is used as the id too.
		list[0].performItemClick(list[0], position, position);
	}

	private static int position(ListView list, String item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares with equals on the item itself, so only String items equal to the text
			// match.
			if (item.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	private static String newUserName() {
		// currentTimeMillis mod 10^8 keeps at most 8 digits, followed by 0 to 999. For example,
		// milliseconds ending in 12345678 and a random 42 give "u1234567842".
		return "u" + Long.toString(System.currentTimeMillis() % 100000000L) + RANDOM.nextInt(1000);
	}

	private static String newPhone() {
		// An 8-digit zero-padded suffix after "139" gives an 11-digit number. For example, nextInt
		// 42 gives "13900000042".
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}
}
