/*
 * Drives a student settings screen whose layout is chosen by the "intentsetkey" intent extra:
 * basic profile, contact details, password, parent account or order list. Each mode binds its
 * views in a setup method. Most modes then fetch data with getSelfDataFromService or
 * getpayListDatta, whose callbacks fill those same views and cache values such as realname, sex
 * and mobile in fields. Edits are checked with RegularUtils and posted through changeData, which
 * either finishes the activity or, for passwords, forces a fresh login. Changing the phone number
 * is a chain of dialogs: an SMS code request, a code check in checkSMSCode, then writeNewPhoneNum.
 */
package com.melreto.stipend.students;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.melreto.stipend.MainActivity;
import com.melreto.stipend.R;
import com.melreto.stipend.adapters.PayListsSaG;
import com.melreto.stipend.bases.BaseHttpActivity;
import com.melreto.stipend.utlis.JSONNetData;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.RegularUtils;
import com.melreto.stipend.utlis.SharePreferenceUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.widgets.TimeButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself for the buttons registered with this in dataSetting, safeSetting and
 * passSetting. The order tabs, dialogs and list rows use their own anonymous listeners.
 */
public class StudentSettingActivity extends BaseHttpActivity implements OnClickListener {
	private RadioGroup rg_sex;
	private EditText et_netname;
	private Button bt_ensure, bt_cancle, bt_backiv, bt_nopay, bt_yespay;
	private TextView tv_realname, tv_birthday;
	private TextView tv_emailname, tv_changeemail;
	private TextView tv_phonename, tv_changephone;
	private TextView tv_locationname;
	private TextView tv_qqname, tv_changeqq;
	private TextView tv_parentsname, tv_parentspass, tv_nolist;
	private RadioButton rbmen, rbwomen;
	/**
	 * Filled by getSelfDataFromService and reused later: realname and sex go back in the
	 * basic-info update, and mobile is shown in and used by the phone-change dialog.
	 */
	private String sex, qq, email, mobile, nickname, realname, birthday, lastLoginIp, lastLoginDate, userInfo, nicknamestr, birthdaystr, netname_jstr;
	/**
	 * Only ties showDialog in onClick to the matching case in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 33;
	private String mUserID;
	private EditText et_oldpass, et_newpassone, et_newpasstwo;
	private ListView lv_paylist;
	private MyListAdapter adapter;
	private List<PayListsSaG> total = new ArrayList<>();
	/**
	 * True while the paid tab is active. The tab buttons set it before each request so
	 * getpayListDatta can drop responses that belong to the other tab.
	 */
	private Boolean PayedYON = false;

	/** 初始化时间选择器参数 */
	private int mYear;
	/**
	 * Seed the date picker and receive the chosen date; the month is zero-based, as in Calendar
	 * and DatePicker.
	 */
	private int mMonth;
	private int mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every request here sends this id as userId; it is null if no "userid" preference is
		// stored.
		mUserID = SharePreferenceUtils.getString(getApplicationContext(), "userid", null);
		// 根据意图中的数值进行布局的设置
		int what_whick = getIntent().getIntExtra("intentsetkey", 10);
		// Each case sets a layout and binds only its views, so getSelfDataFromService must receive
		// the type matching that layout (0, 1 and 2 for cases 0, 1 and 3). Any other value,
		// including the default 10 when the extra is absent, sets no content view.
		switch (what_whick) {
			case 0:
				setContentView(R.layout.item_stuset_data);
				dataSetting();
				getSelfDataFromService(0);// 请求服务器中的个人基本信息
				break;
			case 1:
				setContentView(R.layout.item_stuset_safe);
				safeSetting();
				getSelfDataFromService(1);// 请求服务器中的个人联系信息
				break;
			case 2:
				setContentView(R.layout.item_stuset_pass);
				passSetting();
				break;
			case 3:
				setContentView(R.layout.item_stuset_parents);
				// The parent view needs only two text fields and an OK button that closes the
				// screen, so it is wired inline.
				tv_parentsname = (TextView) findViewById(R.id.tv_parentsname);
				tv_parentspass = (TextView) findViewById(R.id.tv_parentspass);
				findViewById(R.id.bt_parentsok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				getSelfDataFromService(2);// 请求服务器中的家长联系信息
				break;
			case 4:
				setContentView(R.layout.item_stuset_paylist);
				payListinitView();
				// payListinitView selects the unpaid tab, so the first load asks for status "0",
				// matching PayedYON false.
				getpayListDatta("0");
				break;
		}
	}

	// 获取用户订单数据
	private void getpayListDatta(String status) {
		Map<String, String> paylistmap = new HashMap<>();
		paylistmap.put("userId", mUserID);
		paylistmap.put("status", status);
		Xutils.getInstance().post("https://app.school.example/orderManagerApp.do?action=execute", paylistmap, new Xutils.XCallBack() {
			@Override
			public void onResponse(String result) {
				// 只显示当前选中的标签页的订单
				if (result != null && PayedYON == status.equals("1")) {
					total.clear();
					List<PayListsSaG> list = JSONNetData.parseFromPays(total, result);
					// An empty result swaps the list for the tv_nolist placeholder.
					if (list.size() == 0) {
						tv_nolist.setVisibility(View.VISIBLE);
						lv_paylist.setVisibility(View.GONE);
					} else {
						tv_nolist.setVisibility(View.GONE);
						lv_paylist.setVisibility(View.VISIBLE);
						// A fresh adapter is built for each response and carries the tab's paid
						// flag, so getView draws the right row state.
						adapter = new MyListAdapter();
						adapter.bindData(list);
						adapter.payed = PayedYON;
						lv_paylist.setAdapter(adapter);
					}
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void payListinitView() {
		bt_nopay = (Button) findViewById(R.id.bt_nopay);
		bt_yespay = (Button) findViewById(R.id.bt_yespay);
		lv_paylist = (ListView) findViewById(R.id.lv_paylist);
		tv_nolist = (TextView) findViewById(R.id.tv_nolist);
		// Each tab disables its own button while selected, so tapping the active tab can't repeat
		// the request. PayedYON is flipped before the request so the response filter accepts the
		// reply.
		bt_nopay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PayedYON = false;// 请求未付款的数据
				bt_nopay.setSelected(true);
				bt_nopay.setEnabled(false);
				bt_nopay.setTextColor(getResources().getColor(R.color.text_white));
				bt_yespay.setSelected(false);
				bt_yespay.setEnabled(true);
				bt_yespay.setTextColor(getResources().getColor(R.color.text_333));
				getpayListDatta("0");
			}
		});
		bt_yespay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PayedYON = true;// 请求已付款的数据
				bt_yespay.setSelected(true);
				bt_yespay.setEnabled(false);
				bt_yespay.setTextColor(getResources().getColor(R.color.text_white));
				bt_nopay.setSelected(false);
				bt_nopay.setEnabled(true);
				bt_nopay.setTextColor(getResources().getColor(R.color.text_333));
				getpayListDatta("1");

			}
		});
		// The initial state mirrors an unpaid-tab click without sending a request; onCreate sends
		// it.
		bt_nopay.setSelected(true);
		bt_nopay.setEnabled(false);
		bt_nopay.setTextColor(getResources().getColor(R.color.text_white));
		bt_yespay.setSelected(false);
		bt_yespay.setEnabled(true);
		bt_yespay.setTextColor(getResources().getColor(R.color.text_333));

	}

	private void passSetting() {
		et_oldpass = (EditText) findViewById(R.id.et_oldpass);
		et_newpassone = (EditText) findViewById(R.id.et_newpassone);
		et_newpasstwo = (EditText) findViewById(R.id.et_newpasstwo);
		bt_ensure = (Button) findViewById(R.id.bt_passensure);
		bt_cancle = (Button) findViewById(R.id.bt_passcancle);
		bt_cancle.setOnClickListener(this);
		bt_ensure.setOnClickListener(this);
	}

	/** 注册安全设置界面的控件以及事件处理 */
	private void safeSetting() {
		tv_emailname = (TextView) findViewById(R.id.tv_emailname);
		tv_changeemail = (TextView) findViewById(R.id.tv_changeemail);
		tv_phonename = (TextView) findViewById(R.id.tv_phonename);
		tv_changephone = (TextView) findViewById(R.id.tv_changephone);
		tv_qqname = (TextView) findViewById(R.id.tv_qqname);
		tv_changeqq = (TextView) findViewById(R.id.tv_changeqq);
		tv_locationname = (TextView) findViewById(R.id.tv_locationname);
		bt_backiv = (Button) findViewById(R.id.bt_backiv);
		tv_changeemail.setOnClickListener(this);
		tv_changephone.setOnClickListener(this);
		tv_changeqq.setOnClickListener(this);
		bt_backiv.setOnClickListener(this);
	}

	/**
	 * Title: getSelfDataFromService
	 * Description 从服务器获取个人信息
	 * type 代表不同的界面，进行不同的处理
	 */
	private void getSelfDataFromService(final int type) {
		Map<String, String> mapset = new HashMap<>();
		mapset.put("userId", mUserID);
		Xutils.getInstance().post("https://app.school.example/commApp.do?action=getSelfInfo", mapset, new Xutils.XCallBack() {

			@Override
			public void onResponse(String result) {
				// Anything other than "succ" shows a failure toast and leaves the views unchanged.
				if (TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))) {
					switch (type) {
						case 0:
							// userInfo is a nested JSON string, so its fields are read from it
							// with a second getString pass.
							userInfo = JSonObjectUtils.getString(result, "userInfo");
							nickname = JSonObjectUtils.getString(userInfo, "nickname");
							realname = JSonObjectUtils.getString(userInfo, "realname");
							birthday = JSonObjectUtils.getString(userInfo, "birthday");
							sex = JSonObjectUtils.getString(userInfo, "sex");
							et_netname.setText(nickname);
							tv_realname.setText(realname);
							tv_birthday.setText(birthday);
							// Only "男" selects rbmen; any other value, null included, selects
							// rbwomen. setChecked also fires the rg_sex listener, which overwrites
							// sex with the checked button's label.
							if (TextUtils.equals(sex, "男")) {
								rbmen.setChecked(true);
								rbwomen.setChecked(false);
							} else {
								rbmen.setChecked(false);
								rbwomen.setChecked(true);
							}
							break;

						case 1:
							userInfo = JSonObjectUtils.getString(result, "userInfo");
							qq = JSonObjectUtils.getString(userInfo, "qq");
							email = JSonObjectUtils.getString(userInfo, "email");
							lastLoginDate = JSonObjectUtils.getString(userInfo, "lastLoginDate");
							mobile = JSonObjectUtils.getString(userInfo, "mobile");
							lastLoginIp = JSonObjectUtils.getString(userInfo, "lastLoginIp"); // 登录时候的IP
							tv_emailname.setText(email);
							tv_phonename.setText(mobile);
							tv_qqname.setText(qq);
							// Shows the last login IP, with its date in parentheses on a second
							// line.
							tv_locationname.setText(lastLoginIp + "\n" + "(" + lastLoginDate + ")");
							break;
						case 2:
							// Parent credentials are read from the top level of the response, not
							// from userInfo.
							String userName_jz = JSonObjectUtils.getString(result, "userName_jz");
							String password_jz = JSonObjectUtils.getString(result, "password_jz");
							tv_parentsname.setText(userName_jz);
							tv_parentspass.setText(password_jz);
							break;
						default:
							break;
					}
				} else {
					ToastUtils.show(getApplicationContext(), "获取个人信息失败");
				}
			}
		});
	}

	/**
	 * Title: dataSetting
	 * Description 注册基本信息修改界面上的控件并添加事件处理
	 */
	private void dataSetting() {
		et_netname = (EditText) findViewById(R.id.et_netname);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		bt_ensure = (Button) findViewById(R.id.bt_ensure);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		// 确认
		bt_ensure.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);

		rbmen = (RadioButton) findViewById(R.id.rbmen);
		rbwomen = (RadioButton) findViewById(R.id.rbwomen);
		// Keeps sex in step with the selection, so bt_ensure sends the chosen label.
		rg_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbmen.getId()) {
					sex = (String) rbmen.getText();
				} else if (checkedId == rbwomen.getId()) {
					sex = (String) rbwomen.getText();
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_ensure:
				/*
				 * 修改相关个人信息，请求服务器的网络连接请求，对修改的个人信息存储至服务器，并对返回的结果进行描述解析
				 */
				nicknamestr = et_netname.getText().toString();
				birthdaystr = tv_birthday.getText().toString();
				// Nickname validation blocks the request. realname is not editable here and is
				// sent back as last loaded by getSelfDataFromService.
				if (!RegularUtils.checkNickName(nicknamestr)) {
					ToastUtils.show(getApplicationContext(), "昵称长度为4到16个字符");
				} else {
					Map<String, String> mapsetz = new HashMap<String, String>();
					mapsetz.put("userId", mUserID);
					mapsetz.put("nickname", nicknamestr);
					mapsetz.put("realname", realname);
					mapsetz.put("sex", sex);
					mapsetz.put("birthday", birthdaystr);
					mapsetz.put("option", "basic");
					// Type 0 finishes the activity when the server reports success.
					changeData(0, mapsetz);
				}
				break;
			case R.id.tv_birthday:
				final Calendar ca = Calendar.getInstance(); // 通过Calendar获取系统时间
				// The picker opens on the current month and day of 1996. Managed dialogs are
				// created once per activity by onCreateDialog, so these values only seed the first
				// showing.
				mYear = 1996;
				mMonth = ca.get(Calendar.MONTH); // 获取月份
				mDay = ca.get(Calendar.DAY_OF_MONTH); // 获取日
				showDialog(DATE_DIALOG);
				break;
			case R.id.bt_cancle:
				finish();
				break;
			case R.id.bt_passensure:
				changePassWord();
				break;
			case R.id.bt_passcancle:
				finish();
				break;
			case R.id.tv_changeemail:
				changeEmailDialog();
				break;
			case R.id.tv_changephone:
				changePhoneDialog();
				break;
			case R.id.tv_changeqq:
				changeQQDialog();
				break;
			case R.id.bt_backiv:
				finish();
				break;
		}

	}

	/** 更改密码 */
	private void changePassWord() {
		// 获得用户输入
		String oldpassstr = et_oldpass.getText().toString();
		String passonestr = et_newpassone.getText().toString();
		String passtwostr = et_newpasstwo.getText().toString();
		// Checks run in order and stop at the first failure. An empty confirmation shows the same
		// mismatch message as a differing one.
		if (!RegularUtils.checkPassword(oldpassstr)) {
			ToastUtils.show(getApplicationContext(), "密码由6-16位数字或字母组成");
		} else if (!RegularUtils.checkPassword(passonestr)) {
			ToastUtils.show(getApplicationContext(), "新密码由6-16位数字或字母组成");
		} else if (TextUtils.isEmpty(passtwostr)) {
			ToastUtils.show(getApplicationContext(), "两次输入的密码不一致，请查证后重试");
		} else if (!TextUtils.equals(passonestr, passtwostr)) {
			ToastUtils.show(getApplicationContext(), "两次输入的密码不一致，请查证后重试");
		} else {
			Map<String, String> mapsetz = new HashMap<String, String>();
			mapsetz.put("userId", mUserID);
			mapsetz.put("newPassword", passonestr);
			mapsetz.put("oldInputPass", oldpassstr);
			mapsetz.put("option", "pw");
			// Type 1 lets changeData tell a wrong old password ("umsame") apart from other
			// failures.
			changeData(1, mapsetz);
		}

	}

	/**
	 * Title: changeQQDialog
	 * Description 修改联系QQDialog
	 */
	private void changeQQDialog() {
		final Dialog mDialog = new Dialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.dialog_set_qq);
		mDialog.setCanceledOnTouchOutside(false);
		final EditText et_newqq = (EditText) mDialog.findViewById(R.id.et_newqq);
		// 确认按钮
		Button bt_dialog_ensure = (Button) mDialog.findViewById(R.id.bt_dialog_ensure);
		bt_dialog_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newqqstr = et_newqq.getText().toString();
				// Only a value accepted by RegularUtils.checkQQ is sent. Success finishes the
				// activity; a rejected value leaves the dialog open for another try.
				if (RegularUtils.checkQQ(newqqstr)) {
					Map<String, String> mapsetz = new HashMap<String, String>();
					mapsetz.put("userId", mUserID);
					mapsetz.put("qq", newqqstr);
					mapsetz.put("option", "qq");
					changeData(0, mapsetz);
				} else {
					ToastUtils.show(getApplicationContext(), "QQ不正确");
				}

			}
		});
		// 取消按钮
		mDialog.findViewById(R.id.bt_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Title: changePhoneDialog
	 * Description 更改手机号
	 */
	private void changePhoneDialog() {
		final Dialog phoneDialog = new Dialog(this, R.style.MyDialog);
		phoneDialog.setContentView(R.layout.dialog_set_phone);
		phoneDialog.setCanceledOnTouchOutside(false);
		// 显示旧手机号
		TextView tv_oldphone = (TextView) phoneDialog.findViewById(R.id.tv_oldphone);
		// mobile comes from the type 1 contact fetch, and this dialog is reachable only from that
		// layout.
		tv_oldphone.setText(mobile);
		// 获取短信验证码
		final TimeButton tb_getcode = (TimeButton) phoneDialog.findViewById(R.id.tb_getcode);
		tb_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 访问服务器
				Xutils.getInstance().get("https://app.school.example/commApp.do?action=sendMessage&phoneNum=" + mobile + "&purpose=2", new Xutils.XCallBack() {

					@Override
					public void onResponse(String result) {
						// Each server status maps to a toastShowHander message code; "error",
						// "outTime" and any unrecognized status share code 7. Only "succ" starts
						// the TimeButton countdown.
						String recodestr = JSonObjectUtils.getString(result, "success");
						if (recodestr.equals("succ")) {
							tb_getcode.startCountdown();
							toastShowHander.sendEmptyMessage(6);
						} else if (recodestr.equals("error")) {
							toastShowHander.sendEmptyMessage(7);
						} else if (recodestr.equals("outNum")) {
							toastShowHander.sendEmptyMessage(8);
						} else if (recodestr.equals("outTime")) {
							toastShowHander.sendEmptyMessage(7);
						} else if (recodestr.equals("mbError")) {
							toastShowHander.sendEmptyMessage(9);
						} else if (recodestr.equals("fail")) {
							toastShowHander.sendEmptyMessage(10);
						} else {
							toastShowHander.sendEmptyMessage(7);
						}
					}
				});

			}
		});
		// 输入短信验证码
		final EditText et_phonecode = (EditText) phoneDialog.findViewById(R.id.et_phonecode);
		// 下一步
		Button bt_next = (Button) phoneDialog.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String codestr = et_phonecode.getText().toString();// 用户输入的验证码
				// An empty code is rejected locally with message 11 before any request is made.
				if (TextUtils.isEmpty(codestr)) {
					toastShowHander.sendEmptyMessage(11);
				} else {
					// 提交验证码到服务器验证
					checkSMSCode(phoneDialog, codestr);
				}
			}
		});
		phoneDialog.show();
	}

	/**
	 * Title: checkSMSCode
	 * Description 确认短信的验证码
	 * phoneDialog 手机验证界面对话框
	 */
	protected void checkSMSCode(final Dialog phoneDialog, String smscode) {
		// Only the user-typed code is URL-encoded; mobile comes from the server.
		Xutils.getInstance().get("https://app.school.example/commonManager.do?action=checkMobileCode&phoneNum=" + mobile + "&code=" + Uri.encode(smscode) + "&purpose=2", new Xutils.XCallBack() {

			@Override
			public void onResponse(String result) {
				try {
					// This endpoint reports success as a JSON boolean, unlike the "succ" string
					// used by the others. A missing key or malformed body lands in the catch.
					Boolean resultth = new JSONObject(result).getBoolean("success");
					if (resultth) {
						// The old-number dialog is closed before the new-number dialog opens, so
						// only one is on screen.
						phoneDialog.dismiss();
						writeNewPhoneNum();
					} else {
						toastShowHander.sendEmptyMessage(12);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show(getApplicationContext(), "请求数据失败...");
				}
			}
		});
	}

	/**
	 * Title: writeNewPhoneNum
	 * Description 输入新的手机号
	 */
	protected void writeNewPhoneNum() {
		final Dialog phoneDialog = new Dialog(this, R.style.MyDialog);
		phoneDialog.setContentView(R.layout.dialog_set_newphone);
		phoneDialog.setCanceledOnTouchOutside(false);
		final EditText et_newphone = (EditText) phoneDialog.findViewById(R.id.et_newphone);
		Button bt_ok = (Button) phoneDialog.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newphonestr = et_newphone.getText().toString();
				// Malformed numbers are rejected locally; a successful update finishes the whole
				// activity.
				if (!RegularUtils.checkMobile(newphonestr)) {
					ToastUtils.show(getApplicationContext(), "手机号码格式不正确");
				} else {
					// 提交新手机号到服务器
					Map<String, String> mapsetz = new HashMap<String, String>();
					mapsetz.put("userId", mUserID);
					mapsetz.put("mobile", newphonestr);
					// The option value tells the shared update endpoint which field is changing:
					// "basic", "pw", "qq", "em" or "mb".
					mapsetz.put("option", "mb");
					changeData(0, mapsetz);
				}
			}
		});
		phoneDialog.show();
	}

	/**
	 * Title: changeEmailDialog
	 * Description 更改邮箱
	 */
	private void changeEmailDialog() {
		final Dialog mDialog = new Dialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.dialog_set_email);
		mDialog.setCanceledOnTouchOutside(false);
		final EditText et_nemail = (EditText) mDialog.findViewById(R.id.et_newemail);
		// 确认按钮
		Button bt_dialog_ensure = (Button) mDialog.findViewById(R.id.bt_dialog_ensure);
		bt_dialog_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newemailstr = et_nemail.getText().toString();
				if (RegularUtils.checkEmail(newemailstr)) {
					Map<String, String> mapsetz = new HashMap<String, String>();
					mapsetz.put("userId", mUserID);
					mapsetz.put("email", newemailstr);
					mapsetz.put("option", "em");
					changeData(0, mapsetz);
				} else {
					ToastUtils.show(getApplicationContext(), "邮箱地址不符合规则");
				}

			}
		});
		// 取消按钮
		mDialog.findViewById(R.id.bt_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Title: changeData
	 * Description 请求更改上传个人信息
	 * type 代表不同的界面，进行不同的处理
	 * maps 用于传送参数，MAP型
	 */
	private void changeData(int type, Map<String, String> maps) {
		// Both types post to the same update action and differ only in how the reply is handled.
		switch (type) {
			case 0:
				Xutils.getInstance().post("https://app.school.example/commApp.do?action=updateUserInfo", maps, new Xutils.XCallBack() {

					@Override
					public void onResponse(String result) {
						JSonObjectUtils.getString(result, "success");
						if (TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))) {
							ToastUtils.show(getApplicationContext(), "资料修改成功");
							finish();
						} else {
							ToastUtils.show(getApplicationContext(), "资料修改失败");
						}
					}
				});
				break;
			// 修改密码
			case 1:
				Xutils.getInstance().post("https://app.school.example/commApp.do?action=updateUserInfo", maps, new Xutils.XCallBack() {

					@Override
					public void onResponse(String result) {
						JSonObjectUtils.getString(result, "success");
						if (TextUtils.equals("succ", JSonObjectUtils.getString(result, "success"))) {
							changPassSucDialog();// 提示密码修改成功
						} else if (TextUtils.equals("umsame", JSonObjectUtils.getString(result, "success"))) {
							ToastUtils.show(getApplicationContext(), "原密码错误");
						} else {
							ToastUtils.show(getApplicationContext(), "资料修改失败");
						}
					}
				});
				break;
		}
	}

	/**
	 * Title: changPassSucDialog
	 * Description 密码修改成功后提示重新登录
	 */
	protected void changPassSucDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_set_relogin);
		dialog.setCanceledOnTouchOutside(false);
		dialog.findViewById(R.id.bt_dialog_ensure).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts MainActivity, clears the stored "rolename" and then kills the current
				// process. The kill comes last because nothing after it runs.
				dialog.dismiss();
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				SharePreferenceUtils.removeNode(getApplicationContext(), "rolename");// 清除登录信息
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	/** 创建日期选择对话框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATE_DIALOG:
				// Uses the current mYear, mMonth and mDay; any other id returns null.
				dialog = new DatePickerDialog(this, mdateListener, mYear, mMonth, mDay);
				break;
		}
		return dialog;
	}

	/** 设置日期 利用StringBuffer追加 */
	public void display() {
		// DatePicker months are zero-based, hence the +1. Picking 5 March 1996 gives monthOfYear 2
		// and the text "1996-3-5", without zero padding.
		tv_birthday.setText(new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay));
	}

	private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Stores the picked date so that display() and any later dialog creation use it.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			/* 在TextView上显示日期 */
			display();
		}
	};

	/** ListView适配器 */
	@SuppressLint("ViewHolder")
	class MyListAdapter extends BaseAdapter {
		/**
		 * Must be set by bindData before the adapter is attached, because getCount reads it
		 * directly.
		 */
		List<PayListsSaG> list;
		/**
		 * Set after bindData by getpayListDatta from PayedYON; it decides whether rows show the
		 * pay action.
		 */
		boolean payed;

		@Override
		public int getCount() {
			return list.size();
		}

		public void bindData(List<PayListsSaG> total) {
			if (list != null) {
				notifyDataSetChanged();
			}
			list = total;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position and convertView is never reused, which is
			// what the ViewHolder lint suppression covers.
			View view = View.inflate(StudentSettingActivity.this, R.layout.item_listview_paylist, null);
			TextView pay_title = (TextView) view.findViewById(R.id.pay_title); // 付款说明
			TextView orderNum = (TextView) view.findViewById(R.id.tv_ordernum); // 付款单号
			TextView payfees = (TextView) view.findViewById(R.id.tv_payfees); // 付款金额
			TextView gopaytv = (TextView) view.findViewById(R.id.gopaytv);
			TextView timestv = (TextView) view.findViewById(R.id.timestv); // 提醒字样
			/** 渲染控件 */
			pay_title.setText(list.get(position).getRemark());
			orderNum.setText(list.get(position).getOrderNumber());
			payfees.setText("￥" + list.get(position).getPayfee());
			// Paid rows hide the reminder and show a disabled label. Unpaid rows get a click
			// handler that opens MyWXPayActivity.
			if (payed) {
				timestv.setVisibility(View.GONE);// 文字提醒隐藏
				gopaytv.setText("已支付"); // 控件可不用点击
				gopaytv.setEnabled(false);
			} else {
				timestv.setVisibility(View.VISIBLE);// 文字提醒显示
				gopaytv.setText("去支付");
				gopaytv.setEnabled(true);
				gopaytv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {// 跳转到付款界面去
						String paytitle = list.get(position).getRemark().toString();
						String orderNums = list.get(position).getOrderNumber().toString();
						// The fee is multiplied by 100 and passed as a string, so a payfee of 25
						// is sent as "2500".
						int payfeess = list.get(position).getPayfee() * 100;
						Integer.toString(payfeess);
						Intent intent = new Intent();
						intent.putExtra("paytitle", paytitle);
						intent.putExtra("orderNums", orderNums);
						intent.putExtra("payfeess", Integer.toString(payfeess));
						intent.setClass(StudentSettingActivity.this, MyWXPayActivity.class);
						startActivity(intent);
					}
				});
			}
			return view;
		}

	}

}
