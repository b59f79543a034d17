/*
 * Drives the student settings activity through Robolectric for each value of the intentsetkey
 * extra, checking both the validation toasts and that accepted changes survive a fresh open of the
 * same screen. Each test logs a student in first, usually a new one from newStudent so edits stay
 * separate between tests, then opens the screen through settings, types or clicks, and waits on
 * toast for the expected message. The dialog helper always acts on the most recently shown dialog,
 * so it must run after the click that opens it. Stored values are checked by reopening the screen,
 * or through server.lastSmsCode for the SMS step.
 */
package com.melreto.stipend;

import static com.melreto.stipend.StudentJobsTest.newStudent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melreto.stipend.students.MyWXPayActivity;
import com.melreto.stipend.students.StudentSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Student jobs J17-J22: the settings screens opened from the mine tab's rows (intentsetkey 0-4). */
public class StudentSettingsJobsTest extends AppTestBase {

	/**
	 * Starts a new activity on every call; the key selects the page, which the tests below use as
	 * 0 profile, 1 contact details, 2 password, 3 parent account and 4 orders.
	 */
	static StudentSettingActivity settings(int key) {
		return start(StudentSettingActivity.class, new Intent().putExtra("intentsetkey", key));
	}

	static void toast(String text) {
		// Waits instead of asserting because the toast follows a server reply; only the latest
		// toast is compared, so an earlier toast with the same text would already satisfy it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types into a field of the latest dialog and presses one of its buttons. */
	static Dialog dialog(int field, String value, int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(field)).setText(value);
		// performClick runs the button's listener at once; any request it starts is awaited by the
		// caller, usually through toast.
		d.findViewById(button).performClick();
		return d;
	}

	@Test
	public void j17_profileChangeReachesTheStoreAndShowsOnReopening() throws Exception {
		login(newStudent(), "123456");
		StudentSettingActivity s = settings(0);
		// Waiting for the loaded real name ensures the profile request has completed before any
		// field is edited.
		waitFor(() -> text(s, R.id.tv_realname).equals("赵同学"));
		type(s, R.id.et_netname, "abc");
		click(s, R.id.bt_ensure);
		// Three characters is below the four-character minimum the toast names, so nothing is
		// saved and the screen stays open.
		toast("昵称长度为4到16个字符");
		type(s, R.id.et_netname, "xiaozhao");
		s.findViewById(R.id.rbwomen).performClick();
		click(s, R.id.tv_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on year 1996 but on the current month, so the default date mixes a
		// fixed year with today's month.
		assertEquals(1996, picker.getDatePicker().getYear());
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.getDatePicker().getMonth());
		// DatePicker months are zero-based: month 4 is May, which the label shows as 1996-5-7
		// without zero padding.
		picker.updateDate(1996, 4, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(s, R.id.tv_birthday).equals("1996-5-7"));
		click(s, R.id.bt_ensure);
		toast("资料修改成功");
		// A successful save finishes the activity, so the reopened instance below can only show
		// these values if they were stored.
		assertTrue(s.isFinishing());
		StudentSettingActivity again = settings(0);
		waitFor(() -> text(again, R.id.et_netname).equals("xiaozhao"));
		assertEquals("1996-5-7", text(again, R.id.tv_birthday));
		assertTrue(((RadioButton) again.findViewById(R.id.rbwomen)).isChecked());
	}

	@Test
	public void j18_emailQqAndPhoneThroughTheSmsCode() throws Exception {
		login(newStudent(), "123456");
		StudentSettingActivity s = settings(1);
		waitFor(() -> text(s, R.id.tv_emailname).equals("z@mail.example"));
		// The old number is kept both to read the SMS code sent to it and to build the new number.
		String oldPhone = text(s, R.id.tv_phonename);
		click(s, R.id.tv_changeemail);
		dialog(R.id.et_newemail, "not-a-mail", R.id.bt_dialog_ensure);
		toast("邮箱地址不符合规则");
		dialog(R.id.et_newemail, "new@mail.example", R.id.bt_dialog_ensure);
		toast("资料修改成功");

		// Each accepted change finishes the screen, so a fresh instance is opened for the next
		// field and first checks that the previous change was stored.
		StudentSettingActivity qq = settings(1);
		waitFor(() -> text(qq, R.id.tv_emailname).equals("new@mail.example"));
		click(qq, R.id.tv_changeqq);
		dialog(R.id.et_newqq, "0123", R.id.bt_dialog_ensure);
		toast("QQ不正确");
		dialog(R.id.et_newqq, "87654321", R.id.bt_dialog_ensure);
		waitFor(qq::isFinishing);

		StudentSettingActivity phone = settings(1);
		waitFor(() -> text(phone, R.id.tv_qqname).equals("87654321"));
		click(phone, R.id.tv_changephone);
		// The first phone dialog shows the old number and sends the verification code to it.
		Dialog code = ShadowDialog.getLatestDialog();
		assertEquals(oldPhone, ((TextView) code.findViewById(R.id.tv_oldphone)).getText().toString());
		code.findViewById(R.id.tb_getcode).performClick();
		toast("验证码已发送，请注意查收");
		// Picks a code sure to differ from the one sent: 111111 if the real code is 000000,
		// otherwise 000000.
		dialog(R.id.et_phonecode, "000000".equals(server.lastSmsCode(oldPhone)) ? "111111" : "000000", R.id.bt_next);
		toast("验证码错误或已过期");
		dialog(R.id.et_phonecode, server.lastSmsCode(oldPhone), R.id.bt_next);
		// A correct code replaces the verification dialog with the new-number dialog, which the
		// following dialog calls then target.
		waitFor(() -> ShadowDialog.getLatestDialog() != code);
		// Keeps the old number after its first three digits and sets the prefix to 137, e.g.
		// 13812345678 becomes 13712345678.
		String newPhone = "137" + oldPhone.substring(3);
		dialog(R.id.et_newphone, "123", R.id.bt_ok);
		toast("手机号码格式不正确");
		dialog(R.id.et_newphone, newPhone, R.id.bt_ok);
		waitFor(phone::isFinishing);
		StudentSettingActivity shown = settings(1);
		waitFor(() -> text(shown, R.id.tv_phonename).equals(newPhone));
	}

	@Test
	public void j19_passwordChangeNeedsTheOldOneAndLogsInWithTheNewOne() throws Exception {
		String user = newStudent();
		login(user, "123456");
		StudentSettingActivity s = settings(2);
		// The cases are ordered so each fails one rule only: a too-short new password, then a
		// wrong old password with a valid pair, then a mismatched pair, then success.
		type(s, R.id.et_oldpass, "123456");
		type(s, R.id.et_newpassone, "a");
		type(s, R.id.et_newpasstwo, "a");
		click(s, R.id.bt_passensure);
		toast("新密码由6-16位数字或字母组成");
		type(s, R.id.et_oldpass, "654321");
		type(s, R.id.et_newpassone, "abc12345");
		type(s, R.id.et_newpasstwo, "abc12345");
		click(s, R.id.bt_passensure);
		toast("原密码错误");
		type(s, R.id.et_oldpass, "123456");
		type(s, R.id.et_newpasstwo, "abc1234");
		click(s, R.id.bt_passensure);
		toast("两次输入的密码不一致，请查证后重试");
		type(s, R.id.et_newpasstwo, "abc12345");
		click(s, R.id.bt_passensure);
		// Success shows a confirmation dialog whose ensure button logs out to MainActivity.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ensure).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		// The old password is now refused by the server directly, while the new one leads the
		// app's login to RoleMainActivity.
		assertTrue(post("login.do?action=mobLogin", "userName", user, "password", "123456").contains("error"));
		assertEquals(RoleMainActivity.class.getName(), login(user, "abc12345").getComponent().getClassName());
	}

	@Test
	public void j20_parentAccountShown() throws Exception {
		String user = newStudent();
		login(user, "123456");
		StudentSettingActivity s = settings(3);
		// The parent account is the student's user name with a _jz suffix, shown here with
		// password 123456.
		waitFor(() -> text(s, R.id.tv_parentsname).equals(user + "_jz"));
		assertEquals("123456", text(s, R.id.tv_parentspass));
		click(s, R.id.bt_parentsok);
		assertTrue(s.isFinishing());
	}

	@Test
	public void j21_orderTabsListTheUsersOrders() throws Exception {
		// The xuesheng01 account has two unpaid orders on the default tab and one paid order.
		login("xuesheng01", "123456");
		StudentSettingActivity s = settings(4);
		ListView list = (ListView) s.findViewById(R.id.lv_paylist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("去支付", text(row, R.id.gopaytv));
		// The selected tab is drawn with white text and the other with the text_333 colour.
		assertEquals(s.getResources().getColor(R.color.text_white), ((TextView) s.findViewById(R.id.bt_nopay)).getCurrentTextColor());
		assertEquals(s.getResources().getColor(R.color.text_333), ((TextView) s.findViewById(R.id.bt_yespay)).getCurrentTextColor());
		click(s, R.id.bt_yespay);
		// Until the paid orders arrive, the unpaid ones shown keep their pay action.
		assertEquals("去支付", text(list.getAdapter().getView(0, null, list), R.id.gopaytv));
		waitFor(() -> list.getAdapter().getCount() == 1);
		View paid = list.getAdapter().getView(0, null, list);
		assertEquals("自助学习包", text(paid, R.id.pay_title));
		assertEquals("已支付", text(paid, R.id.gopaytv));
		assertEquals(s.getResources().getColor(R.color.text_white), ((TextView) s.findViewById(R.id.bt_yespay)).getCurrentTextColor());

		// A fresh student has no orders, so the list is hidden and the empty label shown.
		login(newStudent(), "123456");
		StudentSettingActivity empty = settings(4);
		waitFor(() -> empty.findViewById(R.id.tv_nolist).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.lv_paylist).getVisibility());
	}

	@Test
	public void j22_payOpensThePaymentScreenWhichReportsUnpaid() {
		login("xuesheng01", "123456");
		StudentSettingActivity s = settings(4);
		ListView list = (ListView) s.findViewById(R.id.lv_paylist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		String number = text(row, R.id.tv_ordernum);
		row.findViewById(R.id.gopaytv).performClick();
		Intent pay = nextStarted(s);
		assertEquals(MyWXPayActivity.class.getName(), pay.getComponent().getClassName());
		// Robolectric only records started intents, so the payment screen is started by hand from
		// the recorded one.
		MyWXPayActivity p = start(MyWXPayActivity.class, pay);
		assertEquals(text(row, R.id.pay_title), text(p, R.id.pay_title));
		assertEquals(number, text(p, R.id.tv_ordernum));
		// The payment screen shows the row's fee with two decimals, e.g. 100 becomes 100.00.
		assertEquals(text(row, R.id.tv_payfees) + ".00", text(p, R.id.tv_payfees));
		click(p, R.id.bt_ok);
		// Pressing OK without a completed payment ends in the unpaid status.
		waitFor(() -> text(p, R.id.tv_info).equals("支付未完成"));
	}
}
