/*
 * Runs a student sign-up screen. The user enters either a class invite code or a school code (a
 * radio group shows one field and clears the other), a promotion code, username, two password
 * fields, real name, email, phone and an SMS code, and Xutils sends each check as an asynchronous
 * request. onClick routes the taps: info rows open a tips dialog through desdialog, check buttons
 * go to checkCodes for a lookup shown in a dialog, and the SMS button goes to getSMSCodes.
 * nextstept copies every input into fields and then takes one of three callback chains, chosen by
 * which code is filled. The class-code chain posts the registration through resgistlast, the
 * school-code chain ends in checkSms and GradeChooeseStudentActivity, and the chain with neither
 * code opens SchoolIDStudentActivity after the SMS code check passes.
 */
package com.melreto.stipend.communals;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseNetActivity;
import com.melreto.stipend.utlis.JSonObjectUtils;
import com.melreto.stipend.utlis.LoadingDialog;
import com.melreto.stipend.utlis.RegularUtils;
import com.melreto.stipend.utlis.ToastUtils;
import com.melreto.stipend.utlis.Xutils;
import com.melreto.stipend.utlis.Xutils.XCallBack;
import com.melreto.stipend.widgets.TimeButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 学生注册页面
 */
public class RegisterStudentActivity extends BaseNetActivity implements
		OnClickListener {

	/**
	 * ViewInject fields stay null until x.view().inject(this) runs in onCreate, so no code may
	 * touch them before that call.
	 */
	@ViewInject(R.id.et_classcode)
	EditText et_classcode;

	@ViewInject(R.id.et_schoolcode)
	EditText et_schoolcode;
	@ViewInject(R.id.rg_cas)
	RadioGroup rg_cas;
	@ViewInject(R.id.rl_classcode)
	RelativeLayout rl_classcode;
	@ViewInject(R.id.rl_schoolscode)
	RelativeLayout rl_schoolscode;
	@ViewInject(R.id.rb_classcode)
	RadioButton rb_classcode;
	@ViewInject(R.id.rb_schoolcode)
	RadioButton rb_schoolcode;
	@ViewInject(R.id.bt_next)
	Button bt_next;

	@ViewInject(R.id.bt_checkclasscode)
	Button bt_checkclasscode;
	@ViewInject(R.id.bt_checkschoolcode)
	Button bt_checkschoolcode;
	@ViewInject(R.id.bt_checktgcode)
	Button bt_checktgcode;
	@ViewInject(R.id.et_tgcode)
	EditText et_tgcode;
	@ViewInject(R.id.et_username)
	EditText et_username;
	@ViewInject(R.id.bt_checkusername)
	Button bt_checkusername;
	@ViewInject(R.id.et_passwordf)
	EditText et_passwordf;
	@ViewInject(R.id.et_passwords)
	EditText et_passwords;
	@ViewInject(R.id.et_realname)
	EditText et_realname;
	@ViewInject(R.id.et_email)
	EditText et_email;
	@ViewInject(R.id.et_telephone)
	EditText et_telephone;
	@ViewInject(R.id.et_smscode)
	EditText et_smscode;
	@ViewInject(R.id.tb_smscode)
	TimeButton tb_smscode;
	@ViewInject(R.id.ll_cc)
	LinearLayout ll_cc;
	@ViewInject(R.id.ll_sc)
	LinearLayout ll_sc;
	@ViewInject(R.id.ll_tgcode)
	LinearLayout ll_tgcode;
	/**
	 * Shared request body. The check buttons in onClick add keys to it without clearing it, so a
	 * username check also sends any inviteType and inviteCode left from an earlier code check. The
	 * class-code path clears it before building the registration body.
	 */
	Map<String, String> map = new HashMap<String, String>();
	Map<String, String> mapcode = new HashMap<String, String>();
	/**
	 * Written by the response callbacks in checkUserName and checkCode, and read by those methods
	 * when they return.
	 */
	private Boolean flag = false;
	/**
	 * Holds schoolInfo, schoolType and yearSystem from a school-code lookup. It is filled by the
	 * school-code path of nextstept or by checkSchoolCode, and its values are passed to checkSms.
	 */
	private Map<String, String> map_sch = new HashMap<String, String>();
	/**
	 * nextstept copies the inputs into these fields (getSMSCodes also sets telsmscodestr), so the
	 * nested callbacks and the extras for the next screen use the values present when Next was
	 * pressed.
	 */
	private String schoolcodestr;
	private String tgcodestr;
	private String usernamestr;
	private String passfstr;
	private String realnamestr;
	private String emailstr;
	private String telsmscodestr;
	private String smscodestr;
	/**
	 * A new dialog is created at the start of each nextstept path. checkCode, gogoGo,
	 * checkSchoolCode, checkClassCodetof, checkSms and resgistlast all dismiss it, so each of them
	 * depends on nextstept having created it first.
	 */
	private LoadingDialog loadingDialog;
	private String classcodestr;
	/**
	 * Both location fields come from the launching intent and are forwarded as provUser and
	 * cityUser. They are null when the caller did not supply the extras.
	 */
	private String city_location;
	private String pro_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before inject, because injection looks the annotated ids up in
		// the content view.
		setContentView(R.layout.activity_register_s_base);
		Intent intent = getIntent();
		city_location = intent.getStringExtra("city_location");
		pro_location = intent.getStringExtra("pro_location");
		x.view().inject(this);
		// initData registers listeners on the injected views, so it has to run after inject.
		initData();
	}

	/**
	 * Wires the code-type toggle and sends every clickable view to the single onClick dispatcher.
	 */
	private void initData() {
		rg_cas.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing the class code shows its row, hides the school row and empties the
				// school field. The other branch does the reverse, so at most one of the two codes
				// stays filled. INVISIBLE keeps the hidden row's space in the layout.
				if (checkedId == rb_classcode.getId()) {
					rl_classcode.setVisibility(View.VISIBLE);
					rl_classcode.setEnabled(true);
					rl_schoolscode.setVisibility(View.INVISIBLE);
					rl_schoolscode.setEnabled(false);
					et_schoolcode.setText("");

				} else {
					rl_classcode.setVisibility(View.INVISIBLE);
					rl_classcode.setEnabled(false);
					rl_schoolscode.setVisibility(View.VISIBLE);
					rl_schoolscode.setEnabled(true);
					et_classcode.setText("");

				}
			}
		});
		ll_cc.setOnClickListener(this);
		ll_sc.setOnClickListener(this);
		ll_tgcode.setOnClickListener(this);
		bt_checkclasscode.setOnClickListener(this);
		bt_checkschoolcode.setOnClickListener(this);
		bt_checktgcode.setOnClickListener(this);
		bt_checkusername.setOnClickListener(this);
		tb_smscode.setOnClickListener(this);
		bt_next.setOnClickListener(this);

	}

	/**
	 * Dispatches by view id. Info rows show static text, check buttons validate locally and then
	 * query the server, and the SMS button requests a code.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			nextstept();
			break;
		case R.id.ll_cc:
			String classcodec = "  （仅限学生使用）由a-z，0-9共6位随机组合而成。每个班级有一个唯一的邀请码，学生注册时候，如果知道本班级邀请码，通过邀请码注册时，就不用选择学校地址，系统会根据所输入的邀请码自动绑定班级。\n班级邀请码、学校码两者只能用一个。";
			desdialog("什么是班级邀请码？", classcodec);
			break;
		case R.id.bt_checkclasscode:
			String cllasscodestr = et_classcode.getText().toString();
			if (TextUtils.isEmpty(cllasscodestr)) {
				// An empty input sends message code 16 to toastShowHander, and no request is made.
				toastShowHander.sendEmptyMessage(16);
			} else {
				map.put("inviteType", "班级邀请码".toString());
				map.put("inviteCode", cllasscodestr);
				// The last argument tells checkCodes which JSON keys to read: 1 for a class code,
				// 2 for a school code, 3 for a promotion code, 4 for a username.
				checkCodes("https://www.server.example/commonManager.do?action=getInviteCodeInfo", map, 1);
			}
			break;
		case R.id.ll_sc:
			String schoolcodesc = "  （仅限学生、网络导师使用）由a-z，0-9共6位随机组合而成。每个学校有一个唯一的码，培训学校的学生和老师（网络导师）必须有培训学校码才能进行注册。通过输入培训学校码系统自动完成和该培训学校的绑定。\n班级邀请码、学校码两者只能用一个。";
			desdialog("什么是学校邀请码？", schoolcodesc);
			break;
		case R.id.bt_checkschoolcode:
			// This local, like the tgcodestr and usernamestr locals below, hides the field of the
			// same name, so these check buttons never change the snapshot fields that nextstept
			// uses.
			String schoolcodestr = et_schoolcode.getText().toString();
			if (TextUtils.isEmpty(schoolcodestr)) {
				toastShowHander.sendEmptyMessage(16);
			} else {
				map.put("inviteType", "学校码".toString());
				map.put("inviteCode", schoolcodestr);
				checkCodes("https://www.server.example/commonManager.do?action=getInviteCodeInfo", map, 2);
			}
			break;
		case R.id.bt_checktgcode:
			String tgcodestr = et_tgcode.getText().toString();
			if (TextUtils.isEmpty(tgcodestr)) {
				toastShowHander.sendEmptyMessage(16);
			} else {
				map.put("inviteType", "推广码".toString());
				map.put("inviteCode", tgcodestr);
				checkCodes("https://www.server.example/commonManager.do?action=getInviteCodeInfo", map, 3);
			}
			break;
		case R.id.ll_tgcode:
			String tgcd = "  （仅限学生、网络导师使用）由a-z，0-9共6位随机组合而成。每个用户都有一个属于自己的推广码。新手在注册是填写上对应的推广码，在注册成功后并在在线购买里面购买相应服务时，发送推广码的会员将会得到元培币的奖励。";
			desdialog("什么是推广码？", tgcd);
			break;
		case R.id.bt_checkusername:
			String usernamestr = et_username.getText().toString();
			// The username must pass RegularUtils.checkUserName before the server is asked. If it
			// fails, message code 0 is shown.
			boolean usernamecheck = RegularUtils.checkUserName(usernamestr);
			if (!usernamecheck) {
				toastShowHander.sendEmptyMessage(0);
			} else {
				map.put("userName", usernamestr);
				checkCodes("https://www.server.example/commonManager.do?action=checkUserName", map, 4);
			}
			break;
		case R.id.tb_smscode:
			getSMSCodes();
			break;
		}

	}

	/**
	 * Copies the trimmed inputs into fields, shows the loading dialog and starts a chain of nested
	 * callbacks. Each step either stops with a message and dismisses the dialog, or starts the
	 * next request. The order is: code lookup, promotion-code lookup, local username rule,
	 * username taken check, SQL pattern check, password rule, password match, real name, email,
	 * mobile number, then SMS code.
	 */
	private void nextstept() {
		classcodestr = et_classcode.getText().toString().trim();
		schoolcodestr = et_schoolcode.getText().toString().trim();
		tgcodestr = et_tgcode.getText().toString().trim();
		usernamestr = et_username.getText().toString().trim();
		passfstr = et_passwordf.getText().toString().trim();
		// The confirmation password stays a local. The inner callbacks can read it because it is
		// never reassigned.
		String passsstr = et_passwords.getText().toString().trim();
		realnamestr = et_realname.getText().toString().trim();
		emailstr = et_email.getText().toString().trim();
		smscodestr = et_smscode.getText().toString().trim();
		telsmscodestr = et_telephone.getText().toString().trim();
		// The class code is checked first, so it takes precedence if both code fields somehow hold
		// text. The school code is next, and the last branch covers neither.
		if (!TextUtils.isEmpty(classcodestr)) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage("正在生成注册信息...").show();
			Map<String, String> ctmaps = new HashMap<String, String>();
			ctmaps.put("inviteType", "班级邀请码");
			ctmaps.put("inviteCode", classcodestr);
			Xutils.getInstance().post("https://www.server.example/commonManager.do?action=getInviteCodeInfo", ctmaps,
					new XCallBack() {
						@Override
						public void onResponse(String result) {
							// An empty response body is treated as "code not found".
							if (TextUtils.isEmpty(result)) {
								ToastUtils.show(getApplicationContext(),
										"未查到该班级邀请码");
								loadingDialog.dismiss();
							} else {
								Map<String, String> ctmaps = new HashMap<String, String>();
								ctmaps.put("inviteType", "推广码");
								// The promotion code is looked up even when the field is blank.
								// The chain goes on only if the response body is not empty.
								ctmaps.put("inviteCode", tgcodestr);
								Xutils.getInstance().post("https://www.server.example/commonManager.do?action=getInviteCodeInfo",
										ctmaps, new XCallBack() {
											@Override
											public void onResponse(String result) {
												if (TextUtils.isEmpty(result)) {
													ToastUtils
															.show(getApplicationContext(),
																	"未查到该推广码");
													loadingDialog.dismiss();
												} else {
													if (!RegularUtils
															.checkUserName(usernamestr)) {
														toastShowHander
																.sendEmptyMessage(0);
														loadingDialog.dismiss();
													} else {
														Map<String, String> usermap = new HashMap<String, String>();
														usermap.put("userName",
																usernamestr);
														Xutils.getInstance()
																.post("https://www.server.example/commonManager.do?action=checkUserName",
																		usermap,
																		new XCallBack() {
																			@Override
																			public void onResponse(
																					String result) {
																				// A success value of true means the name already
																				// exists (checkCodes reports it as registered), so
																				// the chain stops with message code 20.
																				boolean flag_un = JSonObjectUtils
																						.getBoolean(
																								result,
																								"success");
																				if (flag_un) {
																					toastShowHander
																							.sendEmptyMessage(20);
																					loadingDialog
																							.dismiss();
																				} else {
																					// A username that matches RegularUtils.checkSQL is
																					// rejected with message code 1.
																					if (RegularUtils
																							.checkSQL(usernamestr)) {
																						toastShowHander
																								.sendEmptyMessage(1);
																						loadingDialog
																								.dismiss();
																					} else {
																						if (!RegularUtils
																								.checkPassword(passfstr)) {
																							toastShowHander
																									.sendEmptyMessage(13);
																							loadingDialog
																									.dismiss();
																						} else {
																							// TextUtils.equals handles null. A mismatch between
																							// the two password fields shows message code 14.
																							if (!TextUtils
																									.equals(passsstr,
																											passfstr)) {
																								toastShowHander
																										.sendEmptyMessage(14);
																								loadingDialog
																										.dismiss();
																							} else {
																								if (!RegularUtils
																										.checkChinesename(realnamestr)) {
																									toastShowHander
																											.sendEmptyMessage(18);
																									loadingDialog
																											.dismiss();
																								} else {
																									if (!RegularUtils
																											.checkEmail(emailstr)) {
																										toastShowHander
																												.sendEmptyMessage(19);
																										loadingDialog
																												.dismiss();
																									} else {
																										if (!RegularUtils
																												.checkMobile(telsmscodestr)) {
																											toastShowHander
																													.sendEmptyMessage(17);
																											loadingDialog
																													.dismiss();
																										} else {
																											// On this path the SMS code is only checked for
																											// being non-empty here. It goes to the server as
																											// mobileCode, and resgistlast reports a rejected
																											// code through the "mce" result.
																											if (TextUtils
																													.isEmpty(smscodestr)) {
																												toastShowHander
																														.sendEmptyMessage(4);
																												loadingDialog
																														.dismiss();
																											} else {
																												// Clearing removes the inviteType, inviteCode and
																												// userName keys left by the onClick checks before
																												// the registration body is built.
																												map.clear();
																												map.put("roleName",
																														"学生"
																																.toString());
																												map.put("userName",
																														usernamestr);
																												map.put("password",
																														passfstr);
																												map.put("realName",
																														realnamestr);
																												map.put("email",
																														emailstr);
																												map.put("mobile",
																														telsmscodestr);
																												map.put("mobileCode",
																														smscodestr);
																												// inviteCode carries the promotion code and
																												// inviteCode_m carries the class code. The school,
																												// grade and subject fields are sent blank or as "0".
																												map.put("inviteCode",
																														tgcodestr);
																												map.put("inviteCode_m",
																														classcodestr);
																												map.put("subjectID",
																														"");
																												map.put("subjectName",
																														"");
																												map.put("schoolTypeName",
																														"");
																												map.put("provUser",
																														pro_location);
																												map.put("cityUser",
																														city_location);
																												map.put("yearSystem",
																														"0");
																												map.put("schoolID",
																														"0");
																												map.put("gradeID",
																														"0");
																												map.put("className",
																														"");
																												map.put("inviteType",
																														"classType");
																												// 提交注册用户信息
																												resgistlast(map);

																											}
																											;
																										}
																										;
																									}
																									;
																								}
																								;
																							}
																							;
																						}
																						;
																					}
																				}

																			}
																		});
													}
												}
											}
										});

							}
						}
					});
		} else if (!TextUtils.isEmpty(schoolcodestr)) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage("正在生成注册信息...").show();
			// 先查询schoolcode的信息
			Map<String, String> map_school = new HashMap<String, String>();
			// The school lookup must return schoolInfo, schoolType and yearSystem, because
			// GradeChooeseStudentActivity receives them through checkSms.
			map_school.put("inviteType", "学校码");
			map_school.put("inviteCode", schoolcodestr);
			Xutils.getInstance().post("https://www.server.example/commonManager.do?action=getInviteCodeInfo", map_school,
					new XCallBack() {
						@Override
						public void onResponse(String result) {
							if (TextUtils.isEmpty(result)) {
								ToastUtils.show(getApplicationContext(),
										"该学校码不存在");
								loadingDialog.dismiss();
							} else {
								try {
									// getString throws if schoolInfo, schoolType or yearSystem is
									// absent, which skips the rest of this branch and closes the dialog.
									JSONObject jsonObject = new JSONObject(
											result);
									String schoolInfo = jsonObject
											.getString("schoolInfo");
									String schoolType = jsonObject
											.getString("schoolType");
									String yearSystem = jsonObject
											.getString("yearSystem");
									// These values are kept in map_sch so the innermost callback
									// can pass them to checkSms after the later requests finish.
									map_sch.put("schoolInfo", schoolInfo);
									map_sch.put("schoolType", schoolType);
									map_sch.put("yearSystem", yearSystem);
									//推广码
									Map<String, String> ctmaps = new HashMap<String, String>();
									ctmaps.put("inviteType", "推广码");
									ctmaps.put("inviteCode", tgcodestr);
									Xutils.getInstance().post(
											"https://www.server.example/commonManager.do?action=getInviteCodeInfo", ctmaps,
											new XCallBack() {
												@Override
												public void onResponse(
														String result) {
													if (TextUtils
															.isEmpty(result)) {
														ToastUtils.show(getApplicationContext(), "未查到该推广码");
														loadingDialog.dismiss();
													} else {

														// From here on, the checks and message codes match
														// the class-code path.
														if (!RegularUtils
																.checkUserName(usernamestr)) {
															toastShowHander
																	.sendEmptyMessage(0);
															loadingDialog
																	.dismiss();
														} else {
															Map<String, String> usermap = new HashMap<String, String>();
															usermap.put(
																	"userName",
																	usernamestr);
															Xutils.getInstance()
																	.post("https://www.server.example/commonManager.do?action=checkUserName",
																			usermap,
																			new XCallBack() {
																				@Override
																				public void onResponse(
																						String result) {
																					// true means the username is taken, and the chain
																					// stops with message code 20.
																					boolean flag_um = JSonObjectUtils
																							.getBoolean(
																									result,
																									"success");
																					if (flag_um) {
																						toastShowHander
																								.sendEmptyMessage(20);
																						loadingDialog
																								.dismiss();
																					} else {
																						if (RegularUtils
																								.checkSQL(usernamestr)) {
																							toastShowHander
																									.sendEmptyMessage(1);
																							loadingDialog
																									.dismiss();
																						} else {
																							if (!RegularUtils
																									.checkPassword(passfstr)) {
																								toastShowHander
																										.sendEmptyMessage(13);
																								loadingDialog
																										.dismiss();
																							} else {
																								if (!TextUtils
																										.equals(passsstr,
																												passfstr)) {
																									toastShowHander
																											.sendEmptyMessage(14);
																									loadingDialog
																											.dismiss();
																								} else {
																									if (!RegularUtils
																											.checkChinesename(realnamestr)) {
																										toastShowHander
																												.sendEmptyMessage(18);
																										loadingDialog
																												.dismiss();
																									} else {
																										if (!RegularUtils
																												.checkEmail(emailstr)) {
																											toastShowHander
																													.sendEmptyMessage(19);
																											loadingDialog
																													.dismiss();
																										} else {
																											if (!RegularUtils
																													.checkMobile(telsmscodestr)) {
																												toastShowHander
																														.sendEmptyMessage(17);
																												loadingDialog
																														.dismiss();
																											} else {
																												if (TextUtils
																														.isEmpty(smscodestr)) {
																													toastShowHander
																															.sendEmptyMessage(4);
																													loadingDialog
																															.dismiss();
																												} else {
																													// 检测短信验证码
																													checkSms(
																															map_sch.get("schoolInfo"),
																															map_sch.get("schoolType"),
																															map_sch.get("yearSystem"));
																												}
																												;
																											}
																											;
																										}
																										;
																									}
																									;
																								}
																								;
																							}
																							;
																						}
																					}

																				}
																			});
														}
													}
												}
											});

								} catch (JSONException e) {
									e.printStackTrace();
									loadingDialog.dismiss();
								}
							}

						}
					});

		} else {
			// With no class or school code, the chain checks the promotion code, runs the same
			// validations, verifies the SMS code, and then moves to school selection.
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage("正在生成注册信息...").show();

			Map<String, String> ctmaps = new HashMap<String, String>();
			ctmaps.put("inviteType", "推广码");
			ctmaps.put("inviteCode", tgcodestr);
			Xutils.getInstance().post("https://www.server.example/commonManager.do?action=getInviteCodeInfo", ctmaps,
					new XCallBack() {
						@Override
						public void onResponse(String result) {
							if (TextUtils.isEmpty(result)) {
								// Here the dialog is dismissed before the toast is shown. The
								// other paths show the toast first, and the result is the same.
								loadingDialog.dismiss();
								ToastUtils.show(getApplicationContext(),
										"未查询到该推广码");
							} else {
								if (!RegularUtils.checkUserName(usernamestr)) {
									toastShowHander.sendEmptyMessage(0);
									loadingDialog.dismiss();
								} else {
									Map<String, String> usermap = new HashMap<String, String>();
									usermap.put("userName", usernamestr);
									Xutils.getInstance().post(
											"https://www.server.example/commonManager.do?action=checkUserName", usermap,
											new XCallBack() {
												@Override
												public void onResponse(
														String result) {
													boolean flag_um = JSonObjectUtils
															.getBoolean(result,
																	"success");
													if (flag_um) {
														toastShowHander
																.sendEmptyMessage(20);
														loadingDialog.dismiss();
													} else {
														if (RegularUtils
																.checkSQL(usernamestr)) {
															toastShowHander
																	.sendEmptyMessage(1);
															loadingDialog
																	.dismiss();
														} else {
															if (!RegularUtils
																	.checkPassword(passfstr)) {
																toastShowHander
																		.sendEmptyMessage(13);
																loadingDialog
																		.dismiss();
															} else {
																if (!TextUtils
																		.equals(passsstr,
																				passfstr)) {
																	toastShowHander
																			.sendEmptyMessage(14);
																	loadingDialog
																			.dismiss();
																} else {
																	if (!RegularUtils
																			.checkChinesename(realnamestr)) {
																		toastShowHander
																				.sendEmptyMessage(18);
																		loadingDialog
																				.dismiss();
																	} else {
																		if (!RegularUtils
																				.checkEmail(emailstr)) {
																			toastShowHander
																					.sendEmptyMessage(19);
																			loadingDialog
																					.dismiss();
																		} else {
																			if (!RegularUtils
																					.checkMobile(telsmscodestr)) {
																				toastShowHander
																						.sendEmptyMessage(17);
																				loadingDialog
																						.dismiss();
																			} else {
																				if (TextUtils
																						.isEmpty(smscodestr)) {
																					toastShowHander
																							.sendEmptyMessage(4);
																					loadingDialog
																							.dismiss();
																				} else {
																					// 跳到下一个页面
																					Xutils.getInstance()
																							.get("https://www.server.example/commonManager.do?action=checkMobileCode&phoneNum="
																											+ telsmscodestr
																											+ "&code="
																											+ Uri.encode(smscodestr)
																											+ "&purpose=0",
																									new XCallBack() {
																										@Override
																										public void onResponse(
																												String result) {
																											try {

																												// A missing success key throws JSONException, which
																												// is printed and closes the dialog.
																												Boolean reslutwb = new JSONObject(
																														result)
																														.getBoolean("success");
																												// On success, only the account fields and the
																												// location go to SchoolIDStudentActivity. No school
																												// data goes with them, because this path has no
																												// school code.
																												if (reslutwb) {
																													Intent i = new Intent();
																													i.putExtra(
																															"tuiguangma",
																															tgcodestr);
																													i.putExtra(
																															"usernamerc",
																															usernamestr);
																													i.putExtra(
																															"passwordrc",
																															passfstr);
																													i.putExtra(
																															"realnamerc",
																															realnamestr);
																													i.putExtra(
																															"emailidrc",
																															emailstr);
																													i.putExtra(
																															"phonenumrc",
																															telsmscodestr);
																													i.putExtra(
																															"provUser",
																															pro_location);
																													i.putExtra(
																															"cityUser",
																															city_location);
																													i.setClass(
																															RegisterStudentActivity.this,
																															SchoolIDStudentActivity.class);
																													startActivity(i);
																													// finish removes this screen from the back stack, so
																													// pressing back from the next screen does not return
																													// to the filled-in form.
																													finish();
																												} else {
																													loadingDialog
																															.dismiss();
																													ToastUtils
																															.show(getApplicationContext(),
																																	"验证码错误或已过期，请重试");
																												}
																											} catch (JSONException e) {
																												e.printStackTrace();
																												loadingDialog.dismiss();
																											}

																										}
																									});

																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											});
								}
							}
						}
					});

		}

	}

	/**
	 * Posts the username to checkUserName. The callback stores the success value in flag when the
	 * response arrives, and the method returns whatever flag holds at the moment it returns.
	 */
	private boolean checkUserName(String uamestr) {
		Map<String, String> usermap = new HashMap<String, String>();
		usermap.put("userName", uamestr);
		Xutils.getInstance().post("https://www.server.example/commonManager.do?action=checkUserName", usermap,
				new XCallBack() {
					@Override
					public void onResponse(String result) {
						flag = JSonObjectUtils.getBoolean(result, "success");
					}
				});
		return flag;
	}

	/**
	 * A blank code sets flag to true without sending a request. Otherwise flag is reset to false,
	 * and the callback sets it to true on a non-empty response, or keeps it false and dismisses
	 * loadingDialog on an empty one.
	 */
	private boolean checkCode(String tgcodestrs, String inviteType) {
		flag = false;
		if (TextUtils.isEmpty(tgcodestrs)) {
			flag = true;
		} else {
			Map<String, String> ctmaps = new HashMap<String, String>();
			ctmaps.put("inviteType", inviteType);
			ctmaps.put("inviteCode", tgcodestrs);
			Xutils.getInstance().post("https://www.server.example/commonManager.do?action=getInviteCodeInfo", ctmaps,
					new XCallBack() {
						@Override
						public void onResponse(String result) {
							if (TextUtils.isEmpty(result)) {
								flag = false;
								loadingDialog.dismiss();
							} else {
								flag = true;
							}

						}
					});
		}
		return flag;
	}

	/**
	 * Dismisses the dialog as soon as the response arrives. A success value of false (name free)
	 * opens SchoolIDStudentActivity with the snapshot fields. true shows a toast. A missing key is
	 * only printed.
	 */
	protected void gogoGo() {
		// 跳到下一个页面
		Map<String, String> mapusername = new HashMap<String, String>();
		mapusername.put("userName", usernamestr);
		Xutils.getInstance().post("https://www.server.example/commonManager.do?action=checkUserName", mapusername,
				new XCallBack() {
					@Override
					public void onResponse(String result) {
						loadingDialog.dismiss();
						try {
							Boolean reslutwb = new JSONObject(result)
									.getBoolean("success");
							if (!reslutwb) {
								Intent i = new Intent();
								i.putExtra("tuiguangma", tgcodestr);
								i.putExtra("usernamerc", usernamestr);
								i.putExtra("passwordrc", passfstr);
								i.putExtra("realnamerc", realnamestr);
								i.putExtra("emailidrc", emailstr);
								i.putExtra("phonenumrc", telsmscodestr);
								i.putExtra("provUser", pro_location);
								i.putExtra("cityUser", city_location);
								i.setClass(RegisterStudentActivity.this,
										SchoolIDStudentActivity.class);
								startActivity(i);
								finish();
							} else {
								ToastUtils.show(getApplicationContext(),
										"没有查到该学校码");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Dismisses the dialog first. An empty response clears map_sch, so no stale school data
	 * remains. Otherwise the three school values are stored, and a missing key leaves map_sch as
	 * it was.
	 */
	private void checkSchoolCode(Map<String, String> mapcode) {
		Xutils.getInstance().post("https://www.server.example/commonManager.do?action=getInviteCodeInfo", mapcode,
				new XCallBack() {
					@Override
					public void onResponse(String result) {
						loadingDialog.dismiss();
						if (TextUtils.isEmpty(result)) {
							ToastUtils.show(getApplicationContext(), "该学校码不存在");
							map_sch.clear();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String schoolInfo = jsonObject
										.getString("schoolInfo");
								String schoolType = jsonObject
										.getString("schoolType");
								String yearSystem = jsonObject
										.getString("yearSystem");
								map_sch.put("schoolInfo", schoolInfo);
								map_sch.put("schoolType", schoolType);
								map_sch.put("yearSystem", yearSystem);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	/**
	 * Sends a GET to the checkMobileCode action with the snapshot phone and the encoded SMS code.
	 * success true opens GradeChooeseStudentActivity with the school data and the account fields.
	 * false shows message code 12 and dismisses the dialog.
	 */
	protected void checkSms(final String schoolInfo,final String schoolType, final String yearSystem) {
		Xutils.getInstance().get(
				"https://www.server.example/commonManager.do?action=checkMobileCode&phoneNum=" + telsmscodestr + "&code=" + Uri.encode(smscodestr)
						+ "&purpose=0", new XCallBack() {
					@Override
					public void onResponse(String result) {
						try {
							Boolean codeok = new JSONObject(result)
									.getBoolean("success");
							if (codeok) {
								Intent i = new Intent();
								i.putExtra("schoolInfo", schoolInfo);
								i.putExtra("schoolType", schoolType);
								i.putExtra("yearSystem", yearSystem);
								// inviteCode_m is put twice. The later put, with schoolcodestr,
								// replaces this class-code value in the extras.
								i.putExtra("inviteCode_m", classcodestr);
								i.putExtra("provUser", pro_location);
								i.putExtra("cityUser", city_location);
								i.putExtra("tuiguangma", tgcodestr);
								i.putExtra("usernamerc", usernamestr);
								i.putExtra("passwordrc", passfstr);
								i.putExtra("realnamerc", realnamestr);
								i.putExtra("emailidrc", emailstr);
								i.putExtra("phonenumrc", telsmscodestr);
								i.putExtra("inviteCode_m", schoolcodestr);
								i.setClass(RegisterStudentActivity.this,
										GradeChooeseStudentActivity.class);
								startActivity(i);
								finish();
							} else {
								toastShowHander.sendEmptyMessage(12);
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
						}

					}
				});
	}

	/**
	 * Builds the same extras as checkSms, but only after the server reports the username as free
	 * (success false). It does not dismiss the dialog.
	 */
	protected void checkusername(final String schoolInfo,final String schoolType, final String yearSystem) {
		// 跳到下一个页面
		Map<String, String> mapusername = new HashMap<String, String>();
		mapusername.put("userName", usernamestr);
		Xutils.getInstance().post("https://www.server.example/commonManager.do?action=checkUserName", mapusername,
				new XCallBack() {
					@Override
					public void onResponse(String result) {
						try {
							Boolean reslutwb = new JSONObject(result)
									.getBoolean("success");
							if (!reslutwb) {
								Intent i = new Intent();
								i.putExtra("schoolInfo", schoolInfo);
								i.putExtra("schoolType", schoolType);
								i.putExtra("yearSystem", yearSystem);
								i.putExtra("inviteCode_m", classcodestr);
								i.putExtra("provUser", pro_location);
								i.putExtra("cityUser", city_location);
								i.putExtra("tuiguangma", tgcodestr);
								i.putExtra("usernamerc", usernamestr);
								i.putExtra("passwordrc", passfstr);
								i.putExtra("realnamerc", realnamestr);
								i.putExtra("emailidrc", emailstr);
								i.putExtra("phonenumrc", telsmscodestr);
								i.putExtra("inviteCode_m", schoolcodestr);
								i.setClass(RegisterStudentActivity.this,
										GradeChooeseStudentActivity.class);
								startActivity(i);
								finish();
							} else {
								ToastUtils.show(getApplicationContext(),
										"没有查到该学校码");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Looks up the code in maps. An empty response dismisses the dialog and shows the caller's
	 * text as a toast. Any other response submits mapcode through resgistlast.
	 */
	private void checkClassCodetof(Map<String, String> maps,
			final Map<String, String> mapcode, final String codes) {
		Xutils.getInstance().post("https://www.server.example/commonManager.do?action=getInviteCodeInfo", maps,
				new XCallBack() {
					@Override
					public void onResponse(String result) {
						if (TextUtils.isEmpty(result)) {
							loadingDialog.dismiss();
							ToastUtils.show(getApplicationContext(), codes);
						} else {
							resgistlast(mapcode);
						}

					}
				});

	}

	// 提交学生注册信息
	protected void resgistlast(Map<String, String> maps) {
		// The dialog is dismissed before the request is sent, so no result handled below needs to
		// dismiss it.
		loadingDialog.dismiss();
		Xutils.getInstance().post("https://www.server.example/login.do?action=addApp", maps, new XCallBack() {
			@Override
			public void onResponse(String result) {
				try {
					String success = new JSONObject(result)
							.getString("success");
					// The success field is a status string. "succ" opens SuccessRegistActivity
					// with teacher set to false. "ume" reuses message code 20, the same code shown
					// for a taken username. "mce" reuses message code 12, the same code checkSms
					// shows for a rejected SMS code. Any other value shows nothing.
					if (success.equals("succ")) {
						Intent i = new Intent();
						i.putExtra("titles", "恭喜您成功注册学生用户");
						i.putExtra("userName", usernamestr);
						i.putExtra("teacher", false);
						i.setClass(RegisterStudentActivity.this,
								SuccessRegistActivity.class);
						startActivity(i);
						finish();
					} else if (success.equals("ume")) {
						toastShowHander.sendEmptyMessage(20);
					} else if (success.equals("mbe")) {
						ToastUtils.show(getApplicationContext(), "手机号码已存在");
					} else if (success.equals("sne")) {
						toastShowHander.sendEmptyMessage(8);
					} else if (success.equals("mce")) {
						toastShowHander.sendEmptyMessage(12);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	// 发送验证码
	private void getSMSCodes() {
		// Unlike nextstept, this reads the phone number without trimming, and it also overwrites
		// the telsmscodestr snapshot.
		telsmscodestr = et_telephone.getText().toString();
		if (!RegularUtils.checkMobile(telsmscodestr)) {
			toastShowHander.sendEmptyMessage(17);
		} else {
			Xutils.getInstance().get(
					"https://www.server.example/commApp.do?action=sendMessage&phoneNum=" + telsmscodestr + "&purpose=0",
					new XCallBack() {
						@Override
						public void onResponse(String result) {
							try {
								String recodestr = new JSONObject(result)
										.getString("success");
								if (recodestr.equals("succ")) {
									toastShowHander.sendEmptyMessage(6);
									// The countdown starts only on "succ". Every other status
									// leaves the button usable.
									tb_smscode.startCountdown();
								} else if (recodestr.equals("error")) {
									toastShowHander.sendEmptyMessage(7);
								} else if (recodestr.equals("outNum")) {
									toastShowHander.sendEmptyMessage(8);
								} else if (recodestr.equals("outTime")) {
									toastShowHander.sendEmptyMessage(25);
								} else if (recodestr.equals("mbError")) {
									toastShowHander.sendEmptyMessage(9);
								} else if (recodestr.equals("fail")) {
									toastShowHander.sendEmptyMessage(10);
								} else {
									// Any status not listed above falls through to message code
									// 24.
									toastShowHander.sendEmptyMessage(24);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	/**
	 * Builds a promotion-code request map and returns true. No request is sent.
	 */
	private Boolean checkTGCodes(String codes) {
		Map<String, String> tgmap = new HashMap<String, String>();
		tgmap.put("inviteType", "推广码".toString());
		tgmap.put("inviteCode", codes);
		return true;
	}

	/**
	 * Empty response bodies open a "not found" dialog for kinds 1 to 3, and kind 4 shows nothing
	 * for them. A non-empty body is parsed as JSON, and a missing key is only printed, so no
	 * dialog appears.
	 */
	private void checkCodes(String checkcodesUrl, Map<String, String> maps,
			final int codecode) {
		Xutils.getInstance().post(checkcodesUrl, maps, new XCallBack() {
			@Override
			public void onResponse(String result) {
				if (TextUtils.isEmpty(result)) {
					if (codecode == 1) {
						desdialog("查询结果：", "不存在该班级邀请码");
					} else if (codecode == 2) {
						desdialog("查询结果：", "不存在该学校码");
					} else if (codecode == 3) {
						desdialog("查询结果：", "不存在该推广码");
					}

				} else {
					try {
						JSONObject jb = new JSONObject(result);
						if (codecode == 1) {
							String classInfo = jb.getString("classInfo");
							// The return value is discarded, but the call still throws when
							// schoolId is missing, which skips the dialog. The two getString calls
							// in the school branch work the same way.
							jb.getString("schoolId");
							desdialog("查询结果：", classInfo);
						} else if (codecode == 2) {
							String schoolInfo = jb.getString("schoolInfo");
							jb.getString("schoolType");
							jb.getString("yearSystem");
							desdialog("查询结果：", schoolInfo);
						} else if (codecode == 3) {
							// Only the teacher role adds para and sub. For example, role "teacher"
							// with para "A", sub "B" and realName "C" shows "ABC", and any other
							// role shows just "C".
							String role = jb.getString("role");
							String para = "";
							String realName = jb.getString("realName");
							String sub = "";
							if (role.equals("teacher")) {
								para = jb.getString("para");
								sub = jb.getString("sub");
							}
							desdialog("查询结果：", para + sub + realName);

						} else if (codecode == 4) {
							// true means the name is already registered. false means it is free.
							Boolean success = jb.getBoolean("success");
							if (success) {
								desdialog("对不起", "该用户名已经被注册，暂不可以使用，请重新输入");
							} else {
								desdialog("恭喜", "该用户名可以使用");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 弹出相关dialog的方法
	private void desdialog(String title, String body) {
		// Each call creates a new dialog, so a second tap opens a second dialog on top of the
		// first.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_tips);
		// A tap outside does not close it. The confirm button dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.findViewById(R.id.bt_tipsensure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView tvde = (TextView) dialog
				.findViewById(R.id.tv_dialog_exposition);
		// Title and body share one TextView, separated by a newline.
		tvde.setText(title + "\n" + body);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
}
